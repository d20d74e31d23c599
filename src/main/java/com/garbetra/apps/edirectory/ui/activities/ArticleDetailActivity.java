/*
 * Shows one article: its title, date, author, HTML body, icon, gallery count and reviews, with
 * share and favourite menu items. The article arrives either whole, as a serializable extra, or as
 * an id alone. Either way it is fetched again through AKRequester, whose callbacks drive the
 * progress spinner and replace mArticle. updateUI may therefore run twice, first with the passed
 * article and then with the fetched one; the reviews fragment is found by tag so it is added once.
 * Sharing is offered only when the article's level configuration allows a detail view.
 */
package com.garbetra.apps.edirectory.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.arcaKit.AKLevelConf;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.model.AKArticle;
import com.garbetra.apps.edirectory.arcaKit.model.AKPhoto;
import com.garbetra.apps.edirectory.ui.BaseActivity;
import com.garbetra.apps.edirectory.ui.detail.DetailDisplayUtils;
import com.garbetra.apps.edirectory.ui.detail.ReviewFragment;
import com.garbetra.apps.edirectory.util.Dialogs;
import com.garbetra.apps.edirectory.util.FavoriteHelper;
import com.garbetra.apps.edirectory.util.ImageViewUtil;
import com.zaltenix.R;

import java.util.List;
import java.util.Locale;

public class ArticleDetailActivity extends BaseActivity implements AKRequester.Callback<AKArticle>, View.OnClickListener {

    /**
     * Used only when EXTRA_ARTICLE is absent; the id is read as a long with 0 as the default.
     */
    public static final String EXTRA_ARTICLE_ID = "article_id";

    public static final String EXTRA_ARTICLE = "article";

    private ReviewFragment mReviewFragment;

    /**
     * Null until the request completes when the screen was opened by id alone.
     */
    private AKArticle mArticle;

    private FavoriteHelper mFavoriteHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBarNavigationStandardMode(R.drawable.ic_action_articles_light, R.string.articles);
        setProgressBarVisibility(false);
        mFavoriteHelper = new FavoriteHelper(this);

        setContentView(R.layout.activity_article_detail);

        Intent intent = getIntent();
        // The passed article is shown at once and then replaced by the fetched copy. With neither
        // extra the screen closes.
        if (intent.hasExtra(EXTRA_ARTICLE)) {
            mArticle = (AKArticle) intent.getSerializableExtra(EXTRA_ARTICLE);
            // The subtitle is set only from the passed article; an article loaded by id does not
            // set it.
            getSupportActionBar().setSubtitle(mArticle.getTitle());
            updateUI();
            loadArticleDetail(mArticle.getId());
        } else if (intent.hasExtra(EXTRA_ARTICLE_ID)) {
            long articleId = intent.getLongExtra(EXTRA_ARTICLE_ID, 0);
            loadArticleDetail(articleId);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the share item that BaseActivity.onPrepareOptionsMenu looks
        // up.
        getSupportMenuInflater().inflate(R.menu.menu_share_favourite, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The click listener is set again on each preparation. A click calls favoriteArticle, then
        // reads the state back and redraws the icon from it.
        final MenuItem favoriteMenuItem = menu.findItem(R.id.menu_bookmark);
        favoriteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mFavoriteHelper.favoriteArticle(mArticle);
                boolean isFavorited = mFavoriteHelper.isArticleFavorited(mArticle);
                DetailDisplayUtils.configureFavoritedMenuItem(favoriteMenuItem, isFavorited);
                return true;
            }
        });
        boolean isFavorited = mFavoriteHelper.isArticleFavorited(mArticle);
        DetailDisplayUtils.configureFavoritedMenuItem(favoriteMenuItem, isFavorited);

        // The super call lets BaseActivity find the share item and set up its provider.
        return super.onPrepareOptionsMenu(menu);
    }

    private void loadArticleDetail(long articleId) {
        // Results come back through onRequestStarted, onRequestCompleted and onRequestError on
        // this activity.
        AKRequester.Builder<AKArticle> builder = new AKRequester.Builder<AKArticle>(this, AKArticle.class);
        builder.setId(articleId);
        AKRequester<AKArticle> requester = builder.create();
        requester.run(this);
    }

    private void updateUI() {
        if (mArticle != null) {

            // verify level configuration for share
            AKLevelConf cfg = Session.getInstace().getModuleLevelConfMap().get("article").get(mArticle.getLevel());
            // With no configuration or no detail for the level, no share intent is set and the
            // share item is not shown here.
            if (cfg != null && cfg.hasDetail()) {
                // share intent
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mArticle.getTitle());
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mArticle.getTitle() + " " + mArticle.getFriendlyUrl());
                setShareIntent(shareIntent);
                showShareMenuItem();
            }

            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setText(mArticle.getTitle());

            TextView publishDate = (TextView) findViewById(R.id.text1);
            publishDate.setText(getString(R.string.published_xxx, mArticle.getPublicationDate()));

            TextView publishAuthor = (TextView) findViewById(R.id.text2);

            String author = mArticle.getAuthor();

            // The text is set even when empty, and then hidden with INVISIBLE, which keeps its
            // space in the layout.
            publishAuthor.setText(getString(R.string.author_xxx, author));

            if (TextUtils.isEmpty(author))
                publishAuthor.setVisibility(View.INVISIBLE);

            WebView contentView = (WebView) findViewById(R.id.content);
            contentView.getSettings().setJavaScriptEnabled(true);
            contentView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
            contentView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Refuse content with invalid certificates
                    handler.cancel();
                }
            });
            if (!TextUtils.isEmpty(mArticle.getContent())) {
                // calculate density display
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                String dpiCss = "hdpi.css";
                // Picks the stylesheet by density, defaulting to hdpi.css. A 120 dpi screen gets
                // ldpi.css and 160 dpi gets mdpi.css; anything other than 120, 160 or 240, such as
                // 320, keeps hdpi.css.
                switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    dpiCss = "ldpi.css";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    dpiCss = "mdpi.css";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    dpiCss = "hdpi.css";
                    break;
                default:
                    break;
                }
                // The stylesheet applies only when the device pixel ratio equals metrics.density,
                // for example 1.5 on a 240 dpi screen. The viewport tag sizes the page to the
                // device width.
                String style = "<link rel=\"stylesheet\" media=\"screen and (-webkit-device-pixel-ratio:" + Float.toString(metrics.density) + ")\" href=\""
                        + dpiCss + "\" />" + "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width=device-width\" />"
                        + "<style>body {background-color: #eaeaea; margin:0;} </style>";

                // A fixed locale keeps the formatting independent of the device's locale settings.
                String html = String.format(Locale.ENGLISH, "<html><head>%1$s</head><body>%2$s</body></html>", style, mArticle.getContent());
                // The base URL lets the relative stylesheet resolve in the app's assets, and the
                // content goes in as it is, with no URL encoding for '%' or '#'.
                contentView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            }

            ImageView imageView = (ImageView) findViewById(R.id.image);
            ImageViewUtil.bind(imageView, mArticle.getIcon());

            // Stays 0 unless the gallery has at least two photos. With three photos the label
            // reads 1 of 3 and the image opens the gallery; with one photo the label is gone and
            // the image is not clickable.
            int galleryCount = 0;
            AKPhoto[] gallery = mArticle.getGallery();
            if (gallery != null && gallery.length > 1) {
                imageView.setOnClickListener(this);
                galleryCount = gallery.length;
            }

            TextView galleryInfo = (TextView) findViewById(R.id.galleryInfo);
            galleryInfo.setText(getString(R.string.xxx_of_xxx, 1, galleryCount));
            galleryInfo.setVisibility(galleryCount > 0 ? View.VISIBLE : View.GONE);

            // setup the reviews fragment
            mReviewFragment = (ReviewFragment) getSupportFragmentManager().findFragmentByTag("reviews");

            if (mReviewFragment == null) {
                mReviewFragment = ReviewFragment.newInstance(mArticle, false);

                // updateUI can run from a request callback after state has been saved, when a
                // plain commit would throw.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.review_detail, mReviewFragment, "reviews")
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onRequestStarted() {
        showProgressBar();
    }

    @Override
    public void onRequestCompleted(AKResult<AKArticle> result) {
        hideProgressBar();

        List<AKArticle> articles = result.getObjects();
        if (articles != null && !articles.isEmpty()) {
            mArticle = articles.get(0);
            updateUI();
        } else {
            if (mFavoriteHelper.isArticleFavorited(mArticle)) {
                Dialogs.showAlert(this, getString(R.string.app_name), getString(R.string.favorite_not_found), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                mFavoriteHelper.favoriteArticle(mArticle);
            }
        }
    }

    @Override
    public void onRequestCancelled() {
    }

    @Override
    public void onRequestError(Throwable t) {
        // The error is shown as a toast and the screen stays open with whatever it already shows.
        hideProgressBar();
        Dialogs.showToast(this, getString(R.string.loading_results_error));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image:
            // The click listener is only attached when the gallery has two or more photos. The
            // whole article is passed under "pictures".
            AKPhoto[] gallery = mArticle.getGallery();
            if (gallery != null && gallery.length > 0) {
                Intent iGallery = new Intent(this, GalleryActivity.class);
                iGallery.putExtra("pictures", mArticle);
                startActivity(iGallery);
            }
            break;
        }
    }
}
