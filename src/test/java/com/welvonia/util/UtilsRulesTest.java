/*
 * Checks the util package's string, date and email helpers, including null and unparseable input.
 */
package com.welvonia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvonia.AppTestCase;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class UtilsRulesTest extends AppTestCase {

	@Test
	public void textLosesTagsAndTimesGetASpaceBeforeAmPm() {
		assertEquals("Free jazz tonight", StringUtils.removeHtmlTag("<p>Free <b>jazz</b> tonight</p>"));
		assertNull(StringUtils.removeHtmlTag(null));
		// A time written straight against PM gains a space, and one already spaced is left as it
		// is.
		assertEquals("December 15, 2026 7:30 PM", StringUtils.addSpaceToAMPM("December 15, 2026 7:30PM"));
		assertEquals("December 15, 2026 9:05 AM", StringUtils.addSpaceToAMPM("December 15, 2026 9:05 AM"));
		assertNull(StringUtils.addSpaceToAMPM(null));
	}

	@Test
	public void datesFlattenToTheirDayAndUnparseableTextGivesTheEpoch() {
		// GregorianCalendar counts months from 0, so 11 is December. flattenTime must return that
		// day's midnight and leave the Date passed in unchanged.
		long at = new GregorianCalendar(2026, 11, 15, 19, 30, 12).getTimeInMillis() + 345;
		Date evening = new Date(at);
		Date day = new GregorianCalendar(2026, 11, 15).getTime();
		assertEquals(day, DateUtils.flattenTime(evening));
		assertEquals(at, evening.getTime());
		assertEquals(day, DateUtils.parseDate("December 15, 2026 7:30 PM", "MMMMM d, yyyy"));
		// Text that does not match the pattern gives the epoch, new Date(0), rather than null or
		// an exception.
		assertEquals(new Date(0), DateUtils.parseDate("To be announced", "MMMMM d, yyyy"));
	}

	@Test
	public void emailNeedsOneAtAndADottedDomain() {
		ValidateEmailAddress validator = new ValidateEmailAddress();
		assertTrue(validator.isValidEmailAddress("demo@welvonia.example"));
		// Each address must fail: empty, no at sign, no dot in the domain, a space, or two at
		// signs.
		for (String wrong : new String[] { "", "demo", "demo@welvonia", "de mo@welvonia.example", "a@b@welvonia.example" })
			assertFalse(wrong, validator.isValidEmailAddress(wrong));
	}
}
