/*
 * Holds one track's metadata and four lists of numeric samples. The getmp3_jz, getmp3_hz,
 * getmp3_st and getmp3_sp methods append to those lists, and the get_avg_* methods reduce each
 * list to a truncated integer average stored in the matching public avg field. Each average stays
 * 0 until computed, so samples must be added before the averaging method is called.
 */
package com.beldetra.sdk.mp3;

import java.util.ArrayList;

public class Mp3_Information {
	
	private String mp3_title;
    private String singer;
    private String title;
    private String genre;
    /**
     * Boxed, so it is null until set through setTimelen or getmp3_len.
     */
    private Float timelen;
    private String album;
    private String composer;
    private String format;
    
    
    /**
     * The lists are public and untyped, and averaging parses each element's toString with
     * Double.valueOf, so an element that is not numeric text throws NumberFormatException there.
     */
    public ArrayList<Object> mp3_jz= new ArrayList<Object>();
    public ArrayList<Object> mp3_hz= new ArrayList<Object>();
    public ArrayList<Object> mp3_st= new ArrayList<Object>();
    public ArrayList<Object> mp3_sp= new ArrayList<Object>();
    
    public int avg_sp;
    public int avg_hz;
    public int avg_jz;
    public int avg_st;
    
    public Mp3_Information(){
    
    
       avg_jz=0;
       avg_st=0;
       avg_hz=0;
       avg_sp=0;
        
    }
    
    
   
    public String getMp3_title() {
		return mp3_title;
	}
	public void setMp3_title(String mp3_title) {
		this.mp3_title = mp3_title;
	}
	public String getSinger() {
		return singer;
	}
	public void setSinger(String singer) {
		this.singer = singer;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Float getTimelen() {
		return timelen;
	}
	public void setTimelen(Float timelen) {
		this.timelen = timelen;
	}
	public String getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public String getComposer() {
		return composer;
	}
	public void setComposer(String composer) {
		this.composer = composer;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	} 
	   
	
    /**
     * Despite the get prefix, each of these appends one sample: an Integer here and for st, a
     * Double for hz, a Float for sp.
     */
    public void getmp3_jz(int pc){
    	mp3_jz.add(pc);
    }
    public void getmp3_hz(double pc){
    	mp3_hz.add(pc);
    }
    public void getmp3_st(int pc){
    	mp3_st.add(pc);
    }
    public void getmp3_sp(float pc){
    	mp3_sp.add(pc);
    }

   
	  /**
	   * These write the same fields as setMp3_title, setTimelen and setSinger.
	   */
	  public void getmp3_title(String pc){
	    	mp3_title=pc;
	    }
	  public void getmp3_len(Float pc){
	    	timelen=pc;
	    }
	  public void getmp3_singer(String pc){
	    	singer=pc;
	    }
    
   
    
    /**
     * Each call sums the samples from zero as doubles and truncates only the average, so 1.5 and
     * 2.5 give (int)(4.0/2)=2.
     */
    public void get_avg_jz(){
    	double take_st, sum=0;
    	int length=mp3_jz.size();   	
    	for (int i=0;i<length;i++){
    		take_st=Double.valueOf(mp3_jz.get(i).toString());
    		sum+=take_st;
    	}
    	// With no samples the division is skipped and avg_jz keeps its earlier value.
    	if (length > 0) {
    		avg_jz=(int)(sum/length);
    	}
    }
    /**
     * Same method as the jz average; samples 3 and 4 give (int)(7.0/2)=3.
     */
    public void get_avg_st(){
    	double take_st, sum=0;
    	int length=mp3_st.size();   	
    	for (int i=0;i<length;i++){
    		take_st=Double.valueOf(mp3_st.get(i).toString());
    		sum+=take_st;
    	}
    	if (length > 0) {
    		avg_st=(int)(sum/length);
    	}
    }   
    /**
     * A double sample list such as 60.9 and 61.9 gives (int)(122.8/2)=61, truncating instead of
     * rounding.
     */
    public void get_avg_hz(){
    	double take_hz, sum=0;
    	int length=mp3_hz.size();   	
    	for (int i=0;i<length;i++){
    		take_hz=Double.valueOf(mp3_hz.get(i).toString());
    		sum+=take_hz;
    	}
    	if (length > 0) {
    		avg_hz=(int)(sum/length);
    	}
    }
   
    /**
     * Floats are widened through their text form, so 0.1f parses as exactly 0.1.
     */
    public void get_avg_sp(){
    	double take_sp, sum=0;
    	int length=mp3_sp.size();   	
    	for (int i=0;i<length;i++){
    		take_sp=Double.valueOf(mp3_sp.get(i).toString());
    		sum+=take_sp;
    	}
    	if (length > 0) {
    		avg_sp=(int)(sum/length);
    	}
    }
    
    
}
