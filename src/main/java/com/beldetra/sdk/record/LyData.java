/*
 * Six public lists that each collect double samples through their own append method. clearall
 * empties all six so one object can be reused for another session. Values are stored as boxed
 * Double in Object lists.
 */
package com.beldetra.sdk.record;

import java.util.ArrayList;

public class LyData{
	public ArrayList<Object> lyhz= new ArrayList<Object>();
    public ArrayList<Object> lysp= new ArrayList<Object>();
    public ArrayList<Object> lypa= new ArrayList<Object>();
    public ArrayList<Object> lyst= new ArrayList<Object>();
    public ArrayList<Object> lyjz= new ArrayList<Object>();
    public ArrayList<Object> lyxd= new ArrayList<Object>();
	
	    public LyData(){
	       
	    	    	
	    }
	    public void getLyxd(double pc){
	    	lyxd.add(pc);
	    }
	    public void getLyjz(double pc){
	    	lyjz.add(pc);
	    }
	    public void getLyhz(double pc){
	    	lyhz.add(pc);
	    }
	    public void getLysp(double pc){
	    	lysp.add(pc);
	    }
	    public void getLypa(double pc){
	    	lypa.add(pc);
	    }
	    public void getLyst(double pc){
	    	lyst.add(pc);
	    }
	    
	  /**
	   * Clears the lists in place, so any outside reference to one of them also sees it emptied.
	   */
	  public void clearall (){
		  lyhz.clear();
		  lysp.clear();
		  lypa.clear();
		  lyst.clear();
		  lyjz.clear();
		  lyxd.clear();
		  
		   
	  }
}
