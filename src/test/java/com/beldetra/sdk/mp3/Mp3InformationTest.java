/*
 * Feeds values in through the getters, then checks that each average is taken in full and only
 * then cut to int: 3 and 4 give 3.5, stored as 3; a single 2.5 gives 2; a list with nothing added
 * gives 0.
 */
package com.beldetra.sdk.mp3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Mp3InformationTest {

	@Test
	public void averagesTruncateOnlyTheResultAndSkipEmptyLists() {
		Mp3_Information info = new Mp3_Information();
		info.getmp3_jz(3);
		info.getmp3_jz(4);
		info.getmp3_hz(1.5);
		info.getmp3_hz(2.5);
		info.getmp3_sp(2.5f);
		info.get_avg_jz();
		info.get_avg_hz();
		info.get_avg_sp();
		info.get_avg_st();
		assertEquals(3, info.avg_jz);
		// (int)((1.5 + 2.5) / 2) = 2
		assertEquals(2, info.avg_hz);
		assertEquals(2, info.avg_sp);
		assertEquals(0, info.avg_st);
	}
}
