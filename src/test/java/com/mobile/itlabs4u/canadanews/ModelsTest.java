/*
 * Checks how the list model classes turn a page of the backend's feed into items. page() fetches a
 * category's ten-item page from the test server. The first test edits that page to show per-field
 * defaults, the early stop on a bad element, and NewsInforDataObject's header split. The second
 * shows how TechnologyInforDataObject packs items into rows of three. The last test checks
 * DayForecast's date text.
 */
package com.mobile.itlabs4u.canadanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mobile.itlabs4u.canadanews.model.BaseInforDataObject;
import com.mobile.itlabs4u.canadanews.model.BaseInforItemObject;
import com.mobile.itlabs4u.canadanews.model.DayForecast;
import com.mobile.itlabs4u.canadanews.model.NewsInforDataObject;
import com.mobile.itlabs4u.canadanews.model.TechnologyInforDataObject;
import com.mobile.itlabs4u.canadanews.model.TechonlogyInforItemObject;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class ModelsTest {

	/** The backend's page of a category's default feed. */
	private static JSONArray page(String category, int num) throws Exception {
		// page_size is fixed at 10, so the tests assume ten elements, at indices 0 to 9.
		return AppTesting.fetch("/ApiCANews/getListNewsDefault?page_size=10&page_num=" + num + "&news_code=" + category)
				.getJSONArray("listNews");
	}

	@Test
	public void listsReadTheBackendsPage() throws Exception {
		JSONArray page = page("sport", 1);
		// Only element 1 gets a category id here; element 0 is expected to read 0.
		page.getJSONObject(1).put("bindonews_category_id", 4);
		page.getJSONObject(2).remove("small_image_link"); // a missing key leaves only its own field empty
		List<BaseInforItemObject> items = new BaseInforDataObject(page).getNewsArray();
		assertEquals(10, items.size());
		assertEquals(page.getJSONObject(0).getInt("id"), items.get(0).getId());
		assertEquals(page.getJSONObject(0).getString("small_image_link"), items.get(0).getImageLink());
		assertEquals(page.getJSONObject(9).getString("brief_content"), items.get(9).getBriefContent());
		assertEquals(0, items.get(0).getCategoryId());
		assertEquals(4, items.get(1).getCategoryId());
		assertEquals("", items.get(2).getImageLink());
		assertEquals(page.getJSONObject(2).getString("brief_content"), items.get(2).getBriefContent());
		// A bad element ends the list; the items before it stay.
		assertEquals(2, new BaseInforDataObject(new JSONArray().put(page.get(0)).put(page.get(1)).put("x").put(page.get(3)))
				.getNewsArray().size());

		// The first element becomes the header and the other nine the list, so list index 0 is
		// page element 1.
		NewsInforDataObject news = new NewsInforDataObject(page);
		assertEquals(page.getJSONObject(0).getInt("id"), news.getNewsHeader().getId());
		assertEquals(9, news.getNewsArray().size());
		assertEquals(page.getJSONObject(1).getInt("id"), news.getNewsArray().get(0).getId());
		// An empty page gives a null header and an empty list instead of throwing.
		news = new NewsInforDataObject(new JSONArray());
		assertNull(news.getNewsHeader());
		assertTrue(news.getNewsArray().isEmpty());
	}

	@Test
	public void technologyRowsGroupItemsInThrees() throws Exception {
		JSONArray page = page("technology", 1);
		// Ten items make four rows: three full rows, plus one holding only the tenth item.
		List<TechonlogyInforItemObject> rows = new TechnologyInforDataObject(page).getArrayInfor();
		assertEquals(4, rows.size());
		// Within a row, items fill left, then right, then center, so row 1 takes elements 3, 4 and
		// 5.
		assertEquals(page.getJSONObject(3).getInt("id"), rows.get(1).getInforLeft().getId());
		assertEquals(page.getJSONObject(4).getInt("id"), rows.get(1).getInforRight().getId());
		assertEquals(page.getJSONObject(5).getInt("id"), rows.get(1).getInforCenter().getId());
		// The single leftover item goes to the center slot, leaving left and right null.
		assertEquals(page.getJSONObject(9).getInt("id"), rows.get(3).getInforCenter().getId());
		assertNull(rows.get(3).getInforLeft());
		assertNull(rows.get(3).getInforRight());
		// Removing the last index first keeps index 8 valid. With eight items left, the third row
		// holds elements 6 and 7 in left and right, and its center is empty.
		page.remove(9);
		page.remove(8);
		rows = new TechnologyInforDataObject(page).getArrayInfor();
		assertEquals(3, rows.size());
		assertEquals(page.getJSONObject(6).getInt("id"), rows.get(2).getInforLeft().getId());
		assertEquals(page.getJSONObject(7).getInt("id"), rows.get(2).getInforRight().getId());
		assertNull(rows.get(2).getInforCenter());
	}

	@Test
	public void forecastDayReadsMilliseconds() {
		DayForecast day = new DayForecast();
		// The value is in milliseconds, matching the scaling JSONWeatherParser applies to dt; the
		// expected text is the short weekday, a comma, then day-month.
		day.timestamp = 1797681600000L; // 2026-12-19 12:00 UTC
		assertEquals("Sat, 19-12", day.getStringDate());
	}
}
