/*
 * Opens each detail screen under Robolectric against the stub server and checks what it shows,
 * what its share and favorite items in the action bar do, and which intents its rows, buttons and
 * images start. setUp starts the server, fixes the device's position, registers one app that takes
 * shared text and loads settings. Tests then open screens with open or start, which hold back
 * server replies until setup is done, and poll with until, which moves the main looper's clock
 * forward between checks. Favorites are checked by counting rows in the app's content provider,
 * and the gallery's indicator by reading pixels from its drawing.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.model.AKClassified;
import com.garbetra.apps.edirectory.arcaKit.model.AKDeal;
import com.garbetra.apps.edirectory.arcaKit.model.AKListing;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.provider.EdirectoryContract;
import com.garbetra.apps.edirectory.util.FavoriteHelper;
import com.zaltenix.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The detail screens of listings, deals, events, articles and classifieds, and the gallery they
 * open, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DetailActivitiesTest {

    /**
     * The application context, used for the content resolver in rows, the favorite helper and the
     * requests in fetch.
     */
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        // The server starts before anything asks it for data, including loadSettings at the end of
        // this method.
        StubServer.start();
        mApp = RuntimeEnvironment.getApplication();
        // the device's position, for directions
        StubServer.fixLocation();
        // one app on the device takes shared text
        ResolveInfo notes = new ResolveInfo();
        // The resolver entry names an app only through its ActivityInfo; share picks this entry,
        // the only one, and checks its class name.
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.ShareActivity";
        // The entry matches ACTION_SEND with text/plain, the type share expects every screen here
        // to send.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        // the settings the map screen loads before any detail screen can open
        StubServer.loadSettings();
    }

    @Test
    public void listingShowsItsDataSharesFavoritesAndOpensItsDeal() throws Exception {
        // start instead of open keeps the controller, needed later to pause, stop and restart this
        // screen around the deal screen.
        ActivityController<ListingDetailActivity> listing = start(ListingDetailActivity.class,
                new Intent().putExtra(ListingDetailActivity.EXTRA_LISTING_ID, 1L));
        ListingDetailActivity screen = listing.get();
        until(() -> text(screen, R.id.title).length() > 0);
        assertEquals("Luigi's Stone Oven Pizza", text(screen, R.id.title));
        assertEquals("112 Market Street, Brookhaven Falls", text(screen, R.id.address));
        assertEquals("Wood-fired pizza since 1988.", text(screen, R.id.overview_text));
        assertEquals("Family pizzeria with a stone oven, thin crust pies and a small patio open in summer.",
                text(screen, R.id.description_text));
        assertEquals("Two large pizzas for $20", text(screen, R.id.deal_title));
        assertEquals("$ 20.00", text(screen, R.id.deal_price));
        // Only the form of the count is checked, not its value.
        assertTrue(text(screen, R.id.deal_remaining).matches("\\d+ deals remaining"));
        // the main image and, beside it, the three photos of the gallery
        ViewGroup gallery = (ViewGroup) screen.findViewById(R.id.gallery);
        // The main image and the first and last thumbnails must show server bitmaps, not no_image,
        // before a thumbnail is tapped.
        until(() -> loaded(screen.findViewById(R.id.image)) && gallery.getChildCount() == 3
                && loaded(gallery.getChildAt(0)) && loaded(gallery.getChildAt(2)));

        Intent shared = share(screen);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Luigi's Stone Oven Pizza", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The listing's text is its title, a space, then its page on the site; it is checked again
        // after coming back from the deal screen.
        String listingText = "Luigi's Stone Oven Pizza http://www.directory-site.example/listing/luigi-s-stone-oven-pizza.html";
        assertEquals(listingText, shared.getStringExtra(Intent.EXTRA_TEXT));

        Uri favorites = EdirectoryContract.Listings.CONTENT_URI;
        // Each tap toggles: the first stores a row for listing 1 and shows the on icon, the second
        // deletes it and shows the off icon.
        assertEquals(R.drawable.ic_menu_favorite_on, tapFavorite(screen));
        assertEquals(1, rows(favorites, "listing_id", 1));
        assertEquals(R.drawable.ic_menu_favorite_off, tapFavorite(screen));
        assertEquals(0, rows(favorites, "listing_id", 1));

        // The third thumbnail opens the gallery at index 2 with the listing itself, id 1.
        gallery.getChildAt(2).performClick();
        Intent pictures = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(2, pictures.getIntExtra(GalleryActivity.EXTRA_POSITION, -1));
        assertEquals(1, ((AKObject) pictures.getSerializableExtra(GalleryActivity.EXTRA_AKOBJECT)).getId());

        screen.findViewById(R.id.seeDeal).performClick();
        Intent deal = shadowOf(screen).getNextStartedActivity();
        assertEquals(DealDetailActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals(21, deal.getLongExtra(DealDetailActivity.EXTRA_DEAL_ID, 0));

        // the deal's screen shares the deal; Back to the listing, which shares the listing again
        listing.pause();
        // The calls follow the order Android uses when one screen opens another and Back returns:
        // pause the listing, bring up the deal, stop the listing; then pause the deal, restart and
        // resume the listing, stop and destroy the deal.
        ActivityController<DealDetailActivity> dealScreen = start(DealDetailActivity.class, deal);
        until(() -> text(dealScreen.get(), R.id.title).length() > 0);
        listing.stop();
        // The deal's text starts with its title; the whole text of deal 21 is checked in the deal
        // test.
        assertTrue(share(dealScreen.get()).getStringExtra(Intent.EXTRA_TEXT).startsWith("Two large pizzas for $20 "));
        dealScreen.pause();
        listing.restart().resume();
        dealScreen.stop().destroy();
        // After Back the listing's share item must send the listing's text again, not the deal's.
        assertEquals(listingText, share(screen).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactRowsOpenBrowserEnquiryDialerDirectionsAndNewContact() throws Exception {
        ListingDetailActivity screen = open(ListingDetailActivity.class,
                new Intent().putExtra(ListingDetailActivity.EXTRA_LISTING_ID, 2L));
        // findViewById gives null until the contact rows exist, so the row's presence is the sign
        // the listing's data has been shown.
        until(() -> screen.findViewById(R.id.contact_directions) != null);

        // tap first checks the row's second line, so a wrong row fails before it is clicked.
        Intent page = tap(screen, R.id.contact_url, "http://www.example.com/copper-kettle-cafe");
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.example.com/copper-kettle-cafe", page.getDataString());

        // The e-mail row opens the app's own enquiry form with the listing, id 2, rather than a
        // mail app.
        Intent enquiry = tap(screen, R.id.contact_email, "info@copperkettlecafe.example.com");
        assertEquals(EnquireFormActivity.class.getName(), enquiry.getComponent().getClassName());
        assertEquals(2, ((AKListing) enquiry.getSerializableExtra(EnquireFormActivity.EXTRA_AKCONTACT)).getId());

        Intent dial = tap(screen, R.id.contact_phone, "(555) 010-2202");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(555) 010-2202", dial.getDataString());

        // the route from the device's position to the listing's point
        Intent route = tap(screen, R.id.contact_directions, "8 Mill Lane, Brookhaven Falls");
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The expected link comes from the app's own format string with the device language, the
        // fixed device position 40.0, -75.0 and the listing's point 40.0071, -74.9962.
        assertEquals(screen.getString(R.string.get_directions_url, Locale.getDefault().getLanguage(),
                40.0, -75.0, 40.0071, -74.9962), route.getDataString());

        // The new contact gets the listing's name, phone, e-mail and address as the rows show
        // them.
        screen.findViewById(R.id.addContactButton).performClick();
        Intent contact = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, contact.getType());
        assertEquals("Copper Kettle Cafe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("(555) 010-2202", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("info@copperkettlecafe.example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("8 Mill Lane, Brookhaven Falls", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
    }

    @Test
    public void galleryPagesThroughThePhotosWithItsIndicator() throws Exception {
        // The gallery is handed the listing object itself, fetched as a list gets it, with three
        // photos.
        AKListing listing = fetch(AKListing.class, 1);
        GalleryActivity screen = open(GalleryActivity.class, new Intent()
                .putExtra(GalleryActivity.EXTRA_AKOBJECT, listing).putExtra(GalleryActivity.EXTRA_POSITION, 2));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        View indicator = screen.findViewById(R.id.indicator);
        // Opened at index 2, the pager, the indicator and the loaded page all agree on the third
        // photo.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, filledCircle(indicator));
        // page finds a page by its caption; a page not yet built gives null, which loaded treats
        // as not loaded, so the poll waits.
        until(() -> loaded(page(pager, "Detail")));

        // Back to the first photo; its page may have to be built and its image loaded, so the
        // indicator is read after the wait.
        pager.setCurrentItem(0);
        until(() -> loaded(page(pager, "Front")));
        assertEquals(0, filledCircle(indicator));
    }

    @Test
    public void screensPassedAnObjectShowItAtOnceThenTheServersCopy() throws Exception {
        // objects as a result list holds them, with names the server has since changed
        AKListing listing = fetch(AKListing.class, 1);
        // A local title that differs from the server's shows which copy the screen is showing.
        listing.setTitle("Luigi's Pizza");
        ListingDetailActivity listingScreen = open(ListingDetailActivity.class,
                new Intent().putExtra(ListingDetailActivity.EXTRA_LISTING, listing));
        // Read right after setup, before the main looper has run the reply, so this is the object
        // passed in.
        assertEquals("Luigi's Pizza", text(listingScreen, R.id.title));
        until(() -> text(listingScreen, R.id.title).equals("Luigi's Stone Oven Pizza"));
        ViewGroup gallery = (ViewGroup) listingScreen.findViewById(R.id.gallery);
        // The three thumbnails appear once the server's copy is in.
        until(() -> gallery.getChildCount() == 3);

        // The same check for a deal passed as an object.
        AKDeal deal = fetch(AKDeal.class, 22);
        deal.setTitle("Coffee for $4");
        DealDetailActivity dealScreen = open(DealDetailActivity.class,
                new Intent().putExtra(DealDetailActivity.EXTRA_DEAL, deal));
        assertEquals("Coffee for $4", text(dealScreen, R.id.title));
        until(() -> text(dealScreen, R.id.title).equals("Coffee and a pastry for $4"));
    }

    @Test
    public void favoriteTheServerNoLongerHasIsDroppedWithANotice() throws Exception {
        // a classified saved as a favorite, since taken off the directory
        AKClassified classified = new AKClassified();
        classified.setId(45);
        classified.setTitle("Snow blower, barely used");
        // A favorite row is written for id 45 before any screen opens.
        new FavoriteHelper(mApp).favoriteClassified(classified);
        assertEquals(1, rows(EdirectoryContract.Classifieds.CONTENT_URI, "classified_id", 45));

        ClassifiedDetailActivity screen = open(ClassifiedDetailActivity.class,
                new Intent().putExtra(ClassifiedDetailActivity.EXTRA_CLASSIFIED, classified));
        // The notice comes as a dialog once the screen has asked the server for classified 45; by
        // then the row is already gone.
        until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.favorite_not_found), shadowOf(alert).getMessage().toString());
        assertEquals(0, rows(EdirectoryContract.Classifieds.CONTENT_URI, "classified_id", 45));
        // Pressing OK closes the screen; idle runs the work the click posts before isFinishing is
        // read.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dealShowsItsOfferSharesFavoritesAndOpensItsListing() throws Exception {
        DealDetailActivity screen = open(DealDetailActivity.class,
                new Intent().putExtra(DealDetailActivity.EXTRA_DEAL_ID, 21L));
        until(() -> text(screen, R.id.title).length() > 0);
        assertEquals("Two large pizzas for $20", text(screen, R.id.title));
        assertEquals("$ 20.00", text(screen, R.id.price));
        assertEquals("37% OFF", text(screen, R.id.discount));
        assertTrue(text(screen, R.id.deals_remaing).matches("\\d+"));
        assertEquals("Valid from December 1, 2026", text(screen, R.id.text1));
        assertEquals("Expires on March 31, 2027", text(screen, R.id.text2));
        assertEquals("Any two large pizzas with up to three toppings each.", text(screen, R.id.description_text));
        assertEquals("Dine in or takeout. One per visit.", text(screen, R.id.terms));
        assertEquals("Provided by Luigi's Stone Oven Pizza", text(screen, R.id.listing));
        until(() -> loaded(screen.findViewById(R.id.image)));

        assertEquals("Two large pizzas for $20 http://www.directory-site.example/deal/two-large-pizzas-for-20.html",
                share(screen).getStringExtra(Intent.EXTRA_TEXT));
        // The same toggle as for listings, on the rows of deal 21.
        assertEquals(R.drawable.ic_menu_favorite_on, tapFavorite(screen));
        assertEquals(1, rows(EdirectoryContract.Deals.CONTENT_URI, "deal_id", 21));
        assertEquals(R.drawable.ic_menu_favorite_off, tapFavorite(screen));
        assertEquals(0, rows(EdirectoryContract.Deals.CONTENT_URI, "deal_id", 21));

        // The listing button leads to listing 1, the one whose deal button opened deal 21.
        screen.findViewById(R.id.listingButton).performClick();
        Intent listing = shadowOf(screen).getNextStartedActivity();
        assertEquals(ListingDetailActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals(1, listing.getLongExtra(ListingDetailActivity.EXTRA_LISTING_ID, 0));
    }

    @Test
    public void eventShowsItsDatesGallerySharesAndFavorites() throws Exception {
        EventDetailActivity screen = open(EventDetailActivity.class,
                new Intent().putExtra(EventDetailActivity.EXTRA_EVENT_ID, 31L));
        // The overview holds the dates and times, so its text is the sign the event has been
        // shown.
        until(() -> text(screen, R.id.overview_text).length() > 0);
        assertEquals("Winter Lights Festival", text(screen, R.id.title));
        assertEquals("Town Green, Brookhaven Falls", text(screen, R.id.address));
        assertEquals("When: December 18, 2026 to December 20, 2026\nTime: 17:00 to 22:00",
                text(screen, R.id.overview_text));
        assertEquals("Three evenings of lanterns, music and hot cider on the town green.",
                text(screen, R.id.description_text));
        assertEquals("http://www.example.org/events/winter-lights-festival", rowText(screen, R.id.contact_url));
        // The event has two photos: the counter reads 1 of 2 and a tap on the image opens the
        // gallery for event 31.
        assertGallery(screen, "1 of 2", 31);

        assertEquals("Winter Lights Festival http://www.directory-site.example/event/winter-lights-festival.html",
                share(screen).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(R.drawable.ic_menu_favorite_on, tapFavorite(screen));
        assertEquals(1, rows(EdirectoryContract.Events.CONTENT_URI, "event_id", 31));
        assertEquals(R.drawable.ic_menu_favorite_off, tapFavorite(screen));
        assertEquals(0, rows(EdirectoryContract.Events.CONTENT_URI, "event_id", 31));
    }

    @Test
    public void articleShowsAuthorDateGallerySharesAndFavorites() throws Exception {
        ArticleDetailActivity screen = open(ArticleDetailActivity.class,
                new Intent().putExtra(ArticleDetailActivity.EXTRA_ARTICLE_ID, 51L));
        until(() -> text(screen, R.id.title).length() > 0);
        assertEquals("New footbridge opens on the river walk", text(screen, R.id.title));
        assertEquals("Published on December 8, 2026", text(screen, R.id.text1));
        assertEquals("By Dana Whitfield", text(screen, R.id.text2));
        // the content as it is, with the app's assets as the base its stylesheet is found in
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen.findViewById(R.id.content))
                .getLastLoadDataWithBaseURL();
        // The article body goes to the web view through loadDataWithBaseURL; the shadow keeps the
        // last call's data and base URL.
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<body>The new footbridge links the river walk to the park"));
        assertGallery(screen, "1 of 2", 51);

        assertEquals("New footbridge opens on the river walk "
                + "http://www.directory-site.example/article/new-footbridge-opens-on-the-river-walk.html",
                share(screen).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(R.drawable.ic_menu_favorite_on, tapFavorite(screen));
        assertEquals(1, rows(EdirectoryContract.Articles.CONTENT_URI, "article_id", 51));
        assertEquals(R.drawable.ic_menu_favorite_off, tapFavorite(screen));
        assertEquals(0, rows(EdirectoryContract.Articles.CONTENT_URI, "article_id", 51));

        // with a single photo there is nothing to page through
        ArticleDetailActivity single = open(ArticleDetailActivity.class,
                new Intent().putExtra(ArticleDetailActivity.EXTRA_ARTICLE_ID, 52L));
        until(() -> text(single, R.id.title).length() > 0);
        // performClick returns false when no click listener ran, so the single image opens no
        // gallery.
        assertEquals(View.GONE, single.findViewById(R.id.galleryInfo).getVisibility());
        assertFalse(single.findViewById(R.id.image).performClick());
    }

    @Test
    public void classifiedShowsPriceContactsGallerySharesAndFavorites() throws Exception {
        ClassifiedDetailActivity screen = open(ClassifiedDetailActivity.class,
                new Intent().putExtra(ClassifiedDetailActivity.EXTRA_CLASSIFIED_ID, 41L));
        until(() -> text(screen, R.id.overview_text).length() > 0);
        assertEquals("Solid oak dining table", text(screen, R.id.title));
        assertEquals("$ 350.00", text(screen, R.id.price));
        assertEquals("Oak table, six seats.", text(screen, R.id.overview_text));
        assertEquals("Seats six, with two leaves. Pick up only.", text(screen, R.id.description_text));
        // no web page, so no row for it
        assertEquals(null, screen.findViewById(R.id.contact_url));
        // The e-mail row is present and shows the seller's address even though the web page row is
        // not.
        assertEquals("seller41@example.net", rowText(screen, R.id.contact_email));
        // Classified 41 has two photos: counter 1 of 2, gallery for id 41.
        assertGallery(screen, "1 of 2", 41);

        assertEquals("Solid oak dining table http://www.directory-site.example/classified/solid-oak-dining-table.html",
                share(screen).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(R.drawable.ic_menu_favorite_on, tapFavorite(screen));
        assertEquals(1, rows(EdirectoryContract.Classifieds.CONTENT_URI, "classified_id", 41));
        assertEquals(R.drawable.ic_menu_favorite_off, tapFavorite(screen));
        assertEquals(0, rows(EdirectoryContract.Classifieds.CONTENT_URI, "classified_id", 41));
    }

    /**
     * Opens a screen as it opens on a device, where the server answers after the screen and its
     * action bar are up: until then the replies wait to get into the main looper's queue.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The controller is dropped, so the screen stays resumed for the rest of the test.
        return start(cls, intent).get();
    }

    /** Opens a screen as {@link #open} does; gives its controller. */
    private static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // buildActivity only creates the controller; no lifecycle call runs until setup.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // MessageQueue takes this same lock to enqueue, so server threads posting replies block
        // here until create, start, resume and the action bar are done.
        synchronized (Looper.getMainLooper().getQueue()) {
            controller.setup();
        }
        return controller;
    }

    /** Lets the main looper and its clock run until the condition holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Each check first advances the main looper's clock by 20 ms and runs what falls due, so
        // posted work and delayed image loads move on; StubServer.waitFor repeats the check.
        StubServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** Gets one object from the server as the app's lists do. */
    private <T extends AKObject> T fetch(Class<T> cls, long id) throws Exception {
        // Filled by the callback; until polls it, and its first object is returned.
        final List<T> found = new ArrayList<T>();
        // setId asks for one object; errors, start and cancel are ignored, so a failing request
        // leaves found empty and until keeps polling.
        new AKRequester.Builder<T>(mApp, cls).setId(id).create().run(new AKRequester.Callback<T>() {
            public void onRequestCompleted(AKResult<T> result) {
                found.addAll(result.getObjects());
            }
            public void onRequestError(Throwable e) {
            }
            public void onRequestStarted() {
            }
            public void onRequestCancelled() {
            }
        });
        until(() -> !found.isEmpty());
        return found.get(0);
    }

    private static String text(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        // A missing view reads as empty, so a poll on a screen not yet laid out waits instead of
        // failing.
        return view == null ? "" : view.getText().toString();
    }

    /** Whether the view shows an image from the server, not the app's no_image. */
    private static boolean loaded(View image) {
        // A null view counts as not loaded, letting polls run before the view exists.
        Drawable shown = image == null ? null : ((ImageView) image).getDrawable();
        // A BitmapDrawable made from the no_image resource is excluded through the resource id the
        // shadow recorded for it.
        return shown instanceof BitmapDrawable && shadowOf(shown).getCreatedFromResId() != R.drawable.no_image;
    }

    /** The second line of a contact row. */
    private static String rowText(Activity screen, int id) {
        // The row's own view is searched, so the second line of this row is read, not that of
        // another row.
        return ((TextView) screen.findViewById(id).findViewById(android.R.id.text2)).getText().toString();
    }

    /** Taps a contact row showing the value; returns what it started. */
    private static Intent tap(Activity screen, int id, String value) {
        // The value is checked before clicking, so a wrong row fails without starting anything.
        assertEquals(value, rowText(screen, id));
        screen.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap's intent is read once.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The counter over the loaded image, which opens the gallery of the object. */
    private static void assertGallery(Activity screen, String counter, long id) throws Exception {
        // The counter and the click are read only after the image has loaded.
        until(() -> loaded(screen.findViewById(R.id.image)));
        assertEquals(counter, text(screen, R.id.galleryInfo));
        screen.findViewById(R.id.image).performClick();
        Intent pictures = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(id, ((AKObject) pictures.getSerializableExtra(GalleryActivity.EXTRA_AKOBJECT)).getId());
    }

    /** Picks the app from the share item in the action bar; returns what it was sent. */
    private static Intent share(Activity screen) {
        // The share item is found by its simple class name anywhere under the decor view.
        View chooser = find(screen.getWindow().getDecorView(), "ActivityChooserView");
        assertNotNull("no share item", chooser);
        assertTrue(chooser.isShown());
        // The chooser's data model lists the apps for the share intent; index 0 is the notes app
        // setUp registered, the only one.
        Object apps = ReflectionHelpers.callInstanceMethod(chooser, "getDataModel");
        ReflectionHelpers.callInstanceMethod(apps, "chooseActivity", ClassParameter.from(int.class, 0));
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // The started intent goes straight to the chosen app's activity.
        assertEquals("com.example.notes.ShareActivity", sent.getComponent().getClassName());
        assertEquals("text/plain", sent.getType());
        return sent;
    }

    private static View find(View view, String className) {
        // Depth-first, pre-order: the view itself, then each child's subtree in order; the first
        // match wins and null means none.
        if (view.getClass().getSimpleName().equals(className)) {
            return view;
        }
        // A view that is no ViewGroup skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the favorite item in the action bar; returns the icon it then shows. */
    private static int tapFavorite(Activity screen) {
        // The item's view in the action bar carries the menu id; getItemData gives its MenuItem,
        // whose icon follows the favorite state.
        View item = screen.getWindow().getDecorView().findViewById(R.id.menu_bookmark);
        item.performClick();
        MenuItem shown = ReflectionHelpers.callInstanceMethod(item, "getItemData");
        // The icon's recorded resource id is compared by callers with ic_menu_favorite_on or
        // ic_menu_favorite_off.
        return shadowOf(shown.getIcon()).getCreatedFromResId();
    }

    private int rows(Uri uri, String column, long id) {
        // One row per stored favorite with that id; the id goes in as text through a selection
        // argument.
        Cursor c = mApp.getContentResolver().query(uri, null, column + "=?", new String[] {"" + id}, null);
        try {
            // The cursor is closed even if counting throws.
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The gallery page showing the photo with this title. */
    private static View page(ViewPager pager, String title) {
        // Only pages the pager has built are its children, so a page far from the current one can
        // be missing.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Each page's caption is in R.id.text; the page's image view is returned.
            if (title.equals(((TextView) page.findViewById(R.id.text)).getText().toString())) {
                return page.findViewById(R.id.image);
            }
        }
        return null;
    }

    /** Which circle of the indicator's row is filled, read from its drawing. */
    private static int filledCircle(View indicator) {
        // Drawing the indicator into a bitmap of its own size needs native graphics and a laid-out
        // view with width and height above zero.
        Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(drawn));
        int circles = 0;
        int filled = -1;
        int last = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            // Only the middle row of pixels is scanned, which crosses each circle.
            int pixel = drawn.getPixel(x, drawn.getHeight() / 2);
            // Opaque white is an empty circle, 0xFF444444 the filled one, anything else
            // background.
            int kind = pixel == 0xFFFFFFFF ? 1 : pixel == 0xFF444444 ? 2 : 0;
            // A circle starts where a non-background kind follows a different kind. For example
            // white, clear, white, clear, grey counts circles 0, 1 and 2 and records 2 as filled.
            if (kind != 0 && kind != last) {
                filled = kind == 2 ? circles : filled;
                circles++;
            }
            last = kind;
        }
        // Three photos give three circles; a scan that finds another count fails here.
        assertEquals(3, circles);
        return filled;
    }
}
