/*
 * Checks how AKResult turns server JSON into model objects and envelope fields. fetch() runs a
 * built request through AKRequester against the stub server and takes the result that
 * AKRequesterTest.Events recorded. result() builds an AKResult directly from a literal string. The
 * server-backed tests cover listings, events, categories, reviews, check-ins and the calendar; the
 * literal ones cover envelope rules and per-field conversions.
 */
package com.garbetra.apps.edirectory.arcaKit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.constants.AKSearchBy;
import com.garbetra.apps.edirectory.arcaKit.constants.AKType;
import com.garbetra.apps.edirectory.arcaKit.model.AKCategory;
import com.garbetra.apps.edirectory.arcaKit.model.AKCheckin;
import com.garbetra.apps.edirectory.arcaKit.model.AKEvent;
import com.garbetra.apps.edirectory.arcaKit.model.AKEventCalendar;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.arcaKit.model.AKReview;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How AKResult reads the server's answers: the stub server's own answers fetched through
 * AKRequester, and literal answers of the same shape for the edge cases the data file lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AKResultTest {

    /**
     * Base URL returned by StubServer.start(). The expected gallery image URL is built from it, so
     * the test holds for whatever port the server got.
     */
    private static String sBase;

    @BeforeClass
    public static void startServer() throws Exception {
        sBase = StubServer.start();
    }

    @Test
    public void listingsAndEventsFromTheServer() throws Exception {
        // Page 1 of the listings: ten results fit on one page of ten.
        AKResult<AKListing> all = fetch(builder(AKListing.class).setPage(1));
        assertEquals("listing", all.getResource());
        assertEquals(10, all.getTotalResults());
        assertEquals(1, all.getTotalPages());
        assertEquals(10, all.getResultPerPage());
        assertEquals(10, all.getObjects().size());
        // an array is not one object
        assertNull(all.getObject());

        // setId narrows the answer to listing 1, still delivered as a one-element list.
        AKListing luigi = fetch(builder(AKListing.class).setId(1)).getObjects().get(0);
        assertEquals("Luigi's Stone Oven Pizza", luigi.getTitle());
        // Compared with a 1e-9 tolerance, as the latitude is a double.
        assertEquals(40.0042, luigi.getLatitude(), 1e-9);
        assertEquals(3, luigi.getGallery().length);
        assertEquals(sBase + "/images/gallery1.png", luigi.getGallery()[0].getImageurl());
        // deal 21 belongs to listing 1: applyKeyFilter marks it after parsing
        assertEquals(21, luigi.getDealId());
        assertEquals(1, luigi.getHasDeal());

        AKEvent lights = fetch(builder(AKEvent.class).setId(31)).getObjects().get(0);
        // day() formats in the default time zone, so only the calendar day is compared.
        assertEquals("2026-12-18", day(lights.getStartDate()));
        assertEquals("2026-12-20", day(lights.getEndDate()));
        assertFalse(lights.isRecurring());

        // the server's refusal: message as the error, no objects
        AKResult<AKListing> missing = fetch(builder(AKListing.class).setId(999));
        assertFalse(missing.isSuccess());
        assertEquals("No listing with id 999", missing.getError());
        // A refused request still gives an empty list, not null.
        assertTrue(missing.getObjects().isEmpty());
    }

    @Test
    public void categoriesReviewsCheckinsAndCalendarFromTheServer() throws Exception {
        // Father id 0 asks for the top-level categories.
        List<AKCategory> top = fetch(builder(AKCategory.class)
                .setFatherId(0)).getObjects();
        assertEquals(3, top.size());
        assertEquals("Restaurants", top.get(0).getTitle());
        assertEquals(2, top.get(0).getTotalSub());
        assertEquals(4, top.get(0).getActiveItemsCount());

        // Looked up by id rather than position, so the order of the server's reviews does not
        // matter.
        AKReview review = find(fetch(builder(AKReview.class)
                .setId(1).setType(AKType.LISTING)).getObjects(), 1);
        assertEquals("Best crust in town", review.getTitle());
        assertEquals(5f, review.getRating(), 0f);
        assertEquals("2026-09-14 19:22:10", time(review.getDate()));

        AKCheckin checkin = find(fetch(builder(AKCheckin.class)
                .setId(1)).getObjects(), 1);
        assertEquals("Marta K.", checkin.getCheckinName());
        assertEquals("2026-11-28 12:30:00", time(checkin.getAdded()));

        // The calendar search answers with one object, not a list.
        AKResult<AKEventCalendar> result = fetch(builder(AKEventCalendar.class).setSearchBy(AKSearchBy.CALENDAR).setYear(2027));
        AKEventCalendar calendar = result.getObject();
        assertEquals(2027, calendar.getYear());
        // getDays takes the month minus one: index 0 holds January's days, here the 16th and 17th.
        assertArrayEquals(new int[] {16, 17}, calendar.getDays(0));
        assertArrayEquals(new int[] {7}, calendar.getDays(1));
        // Index 12, one past December, gives an empty array rather than an exception.
        assertArrayEquals(new int[0], calendar.getDays(12));
        // one object is not a list
        assertTrue(result.getObjects().isEmpty());
    }

    @Test
    public void envelopeRules() throws Exception {
        // An empty envelope has no total, no error and no results.
        AKResult<AKListing> bare = result(AKListing.class, "{}");
        assertEquals(0, bare.getTotalResults());
        // no error text and no flag: success
        assertTrue(bare.isSuccess());
        assertNull(bare.getObject());
        assertTrue(bare.getObjects().isEmpty());

        // With both keys present, getError returns message; error alone is used only when there is
        // no message, as the next lines show.
        AKResult<AKListing> both = result(AKListing.class, "{'error':'from error','message':'from message'}");
        assertEquals("from message", both.getError());
        assertFalse(both.isSuccess());
        assertEquals("from error", result(AKListing.class, "{'error':'from error'}").getError());
        // an explicit flag wins over the text
        assertTrue(result(AKListing.class, "{'success':true,'message':'Sent'}").isSuccess());
        // Without any text, success:false alone makes the result fail.
        assertFalse(result(AKListing.class, "{'success':false}").isSuccess());

        // An object under results fills getObject and leaves getObjects empty; an array does the
        // opposite.
        AKResult<AKListing> one = result(AKListing.class, "{'results':{'id':4,'title':'Books'}}");
        assertEquals("Books", one.getObject().getTitle());
        assertTrue(one.getObjects().isEmpty());

        // one element that fails to parse spoils the whole list
        AKResult<AKListing> broken = result(AKListing.class, "{'results':[{'id':1,'latitude':'40.1'},{'id':2,'latitude':'north'}]}");
        // A parse failure gives null, not an empty list, which tells it apart from an empty
        // answer.
        assertNull(broken.getObjects());
        // The same conversion failure on a single object leaves getObject null.
        assertNull(result(AKListing.class, "{'results':{'latitude':'north'}}").getObject());

        // Text that is not JSON makes the constructor throw JSONException instead of returning an
        // error result.
        try {
            result(AKListing.class, "<html>Server error</html>");
            fail("not JSON");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void fieldConversions() throws Exception {
        // Most values arrive as strings, including the id '7'; the assertions below show how each
        // one is converted.
        AKListing listing = result(AKListing.class, "{'results':{'id':'7',"
                + "'title':'Clinic','address':'null','address2':'Brookhaven Falls, , , PA 19999',"
                + "'latitude':'40.015','longitude':'null','deal_price':'','deal_id':0,"
                + "'gallery':[{'image_url':'http://img.example/a.png','title':'A'},{'image_url':'a.png'},"
                + "{'image_url':''},{'title':'no url'},{'image_url':'https://img.example/b.png'}]}}")
                .getObject();
        // The text null becomes a Java null.
        assertNull(listing.getAddress());
        // Empty parts between commas are dropped from the address.
        assertEquals("Brookhaven Falls, PA 19999", listing.getAddress2());
        assertEquals(40.015, listing.getLatitude(), 1e-9);
        // A longitude given as the text null reads as 0.
        assertEquals(0, listing.getLongitude(), 0);
        // An empty deal price with deal id 0 leaves hasDeal at 0.
        assertEquals(0, listing.getHasDeal());
        // absent keys keep what the constructor set
        assertEquals(-1f, listing.getDistance(), 0f);
        // Five gallery entries give two images, the second being the https one.
        assertEquals(2, listing.getGallery().length);
        assertEquals("https://img.example/b.png", listing.getGallery()[1].getImageurl());

        // Text accepted as true for recurring, in either case.
        String[] yes = {"y", "Y", "true", "TRUE", "1"};
        // Text read as false, including the empty string and the text null.
        String[] no = {"n", "false", "0", "", "null"};
        for (String text : yes) {
            assertTrue(text, event("'recurring':'" + text + "'").isRecurring());
        }
        for (String text : no) {
            assertFalse(text, event("'recurring':'" + text + "'").isRecurring());
        }
        // A JSON true and the number 1 also read as true.
        assertTrue(event("'recurring':true").isRecurring());
        assertTrue(event("'recurring':1").isRecurring());

        // an AKElement with no name reads the key of the field's own name
        assertEquals("Books", result(Named.class, "{'results':{'title':'Books'}}").getObject().getTitle());

        // a date in another format is left unset
        AKEvent odd = event("'start_date':'12/18/2026','end_date':'2026-12-20'");
        // Only the field in the other format is left null; end_date still parses.
        assertNull(odd.getStartDate());
        assertEquals("2026-12-20", day(odd.getEndDate()));

        // a month given as null keeps its empty days
        AKEventCalendar calendar = result(AKEventCalendar.class, "{'results':{'year':2026,'11':null,'12':[24,31]}}").getObject();
        // Month 11 given as null keeps an empty array at index 10.
        assertArrayEquals(new int[0], calendar.getDays(10));
        assertArrayEquals(new int[] {24, 31}, calendar.getDays(11));
    }

    /** A model as AKElement's usage sample writes it: the annotation with no name. */
    public static class Named extends AKObject {
        @AKElement
        private String title;

        /**
         * getId and getPoint return fixed values; only the title is read in the tests.
         */
        public long getId() {
            return 0;
        }

        public String getTitle() {
            return title;
        }

        public LatLng getPoint() {
            return null;
        }
    }

    private static AKEvent event(String fields) throws JSONException {
        // Wraps the given fields in a single-object answer with id 31, so each call parses one
        // event.
        return result(AKEvent.class, "{'results':{'id':31," + fields + "}}").getObject();
    }

    private static String day(Date date) {
        // Locale.US keeps Western digits; the default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static <T extends AKObject> T find(List<T> objects, long id) {
        // Linear scan by id; when nothing matches, the test fails with the list size.
        for (T o : objects) {
            if (o.getId() == id) {
                return o;
            }
        }
        throw new AssertionError("no object " + id + " in " + objects.size());
    }

    private static <T extends AKObject> AKRequester.Builder<T> builder(Class<T> cls) {
        return new AKRequester.Builder<T>(RuntimeEnvironment.getApplication(), cls);
    }

    /** An answer written with ' for ". */
    private static <T extends AKObject> AKResult<T> result(Class<T> cls, String json) throws JSONException {
        // Because every ' becomes ", no value written through this helper can contain an
        // apostrophe.
        return new AKResult<T>(cls, json.replace('\'', '"'));
    }

    /** Runs the request against the stub server and returns what onRequestCompleted got. */
    private static <T extends AKObject> AKResult<T> fetch(AKRequester.Builder<T> builder) throws Exception {
        // Reuses AKRequesterTest's callback recorder, so the request runs against the stub server
        // on its own base URL.
        AKRequesterTest.Events<T> events = new AKRequesterTest.Events<T>();
        builder.create().run(events);
        events.waitForEnd();
        // No completion happened, so the recorded events (for example "started error
        // JSONException") go into the failure message.
        if (events.mResult == null) {
            throw new AssertionError("request failed: " + events);
        }
        return events.mResult;
    }
}
