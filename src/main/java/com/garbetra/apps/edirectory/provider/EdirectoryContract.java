package com.garbetra.apps.edirectory.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract shared by the provider and its clients: each content type gets a path under one
 * authority, column names, MIME types and helpers that build and parse item URIs.
 */
public class EdirectoryContract {

    /** 
     * URI base. Todas as URIs se baseiam nessa
     */ 
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.zaltenix.android.apps.edirectory.provider");

    /** Caminho para rota de articles */
    private static final String PATH_ARTICLES = "articles";
    
    /** Caminho para rota de classifieds */
    private static final String PATH_CLASSIFIEDS = "classifieds";

    /** Caminho para rota de deals */
    private static final String PATH_DEALS = "deals";

    /** Caminho para rota de listings */
    private static final String PATH_LISTINGS = "listings";   
    
    /** Caminho para rota de events */
    private static final String PATH_EVENTS = "events"; 
    
    /** Caminho para rota de notifications */
    private static final String PATH_NOTIFICATIONS = "notifications"; 

    
    /**
     * Column names of the articles table. Articles also inherits BaseColumns, so _ID exists beside
     * ARTICLE_ID, but item URIs are resolved against ARTICLE_ID.
     */
    interface ArticlesColumns {
        /** Titulo do artigo */
        public static final String ARTICLE_TITLE = "article_title";
        
        /** Publisher */
        public static final String ARTICLE_PUBLISHER = "article_publisher";
        
        /** Data de publicação */
        public static final String ARTICLE_PUBLISHED = "article_published";

        /** Nota */
        public static final String ARTICLE_RATE = "article_rate";

        /** Caminho da imagem */
        public static final String ARTICLE_ICON = "article_icon";
        
        /** Id do artigo */
        public static final String ARTICLE_ID = "article_id";
    }

    /**
     * Articles endpoint. CONTENT_URI is the list URI, and buildArticleUri adds one path segment
     * that the provider matches as a single article.
     */
    public static class Articles implements BaseColumns, ArticlesColumns {

        /**
         * The provider's getType returns these two MIME types for the list and item URIs.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.edirectory.article";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.edirectory.article";
        
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ARTICLES).build();
        
        
        /** 
         * Recebe a uri e retorna o id do article identificado por ela. 
         */ 
        public static String getArticleId(Uri uri) {
            // Segment 0 is the "articles" path and segment 1 is the id, so a URI with no id
            // segment makes get(1) throw IndexOutOfBoundsException. The id is returned as text, as
            // it appeared in the URI.
            return uri.getPathSegments().get(1);
        }

        /** 
         * Coloca um sufixo na URI padrão relativa com o object ID. 
         */ 
        public static Uri buildArticleUri(long articleId) {
            // The provider's insert passes the row id returned by the insert here, so for row id
            // 42 this gives .../articles/42.
            return CONTENT_URI.buildUpon()
                    .appendPath(""+articleId).build();
        }
        
    }
    
    
    /**
     * Column names of the classifieds table. Item URIs are looked up by CLASSIFIED_ID, not by _id.
     */
    interface ClassifiedsColumns {
        /** Titulo do conteudo */
        public static final String CLASSIFIED_TITLE = "classified_title";

        /** Endereço*/
        public static final String CLASSIFIED_ADDRESS1 = "classified_address1";

        /** Endereço*/
        public static final String CLASSIFIED_ADDRESS2 = "classified_address2";
        
        /** Preço */
        public static final String CLASSIFIED_PRICE = "classified_price";

        /** Latitude */
        public static final String CLASSIFIED_LATITUDE = "classified_latitude";
     
        /** Longitude */
        public static final String CLASSIFIED_LONGITUDE = "classified_longitude";
     
        /** Ícone */
        public static final String CLASSIFIED_ICON = "classified_icon";
        
        /** Id do classified */
        public static final String CLASSIFIED_ID = "classified_id";
    }
    
    /**
     * Classifieds endpoint, built the same way as Articles.
     */
    public static class Classifieds implements BaseColumns, ClassifiedsColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.edirectory.classified";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.edirectory.classified";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CLASSIFIEDS).build();
        
        /** 
         * Recebe a uri e retorna o id do classified identificado por ela. 
         */ 
        public static String getClassifiedId(Uri uri) {
            // Same layout as the article id: segment 1 holds the id, and it throws if that segment
            // is missing.
            return uri.getPathSegments().get(1);
        }

        /** 
         * Coloca um sufixo na URI padrão relativa com o object ID. 
         */ 
        public static Uri buildClassifiedUri(long classifiedId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(""+classifiedId).build();
        }
    }
    
    
    /**
     * Column names of the deals table. DEAL_LISTING_TITLE is stored as its own column on each deal
     * row.
     */
    interface DealsColumns {
        /** Titulo do conteudo */
        public static final String DEAL_TITLE = "deal_title";

        /** Titulo do listing */
        public static final String DEAL_LISTING_TITLE = "deal_listing_title";
        
        /** Nota */
        public static final String DEAL_RATE = "deal_rate";

        /** Latitude */
        public static final String DEAL_LATITUDE = "deal_latitude";
     
        /** Longitude */
        public static final String DEAL_LONGITUDE = "deal_longitude";
     
        /** Ícone */
        public static final String DEAL_ICON = "deal_icon";
        
        /** Id do deal */
        public static final String DEAL_ID = "deal_id";
    }
    
    /**
     * Deals endpoint, built the same way as Articles.
     */
    public static class Deals implements BaseColumns, DealsColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.edirectory.deal";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.edirectory.deal";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_DEALS).build();
        
        /** 
         * Recebe a uri e retorna o id do deal identificado por ela. 
         */ 
        public static String getDealId(Uri uri) {
            // Returns segment 1, which is the id. It throws if the URI has only the "deals"
            // segment.
            return uri.getPathSegments().get(1);
        }

        /** 
         * Coloca um sufixo na URI padrão relativa com o object ID. 
         */ 
        public static Uri buildDealUri(long dealId) {
            // For id 3 this gives .../deals/3.
            return CONTENT_URI.buildUpon()
                    .appendPath(""+dealId).build();
        }
    }    
    
    
    /**
     * Column names of the listings table. Item URIs are looked up by LISTING_ID.
     */
    interface ListingsColumns {
        /** Titulo do conteudo */
        public static final String LISTING_TITLE = "listing_title";

        /** Nota */
        public static final String LISTING_RATE = "listing_rate";
     
        /** Latitude */
        public static final String LISTING_LATITUDE = "listing_latitude";
        
        /** Longitude */
        public static final String LISTING_LONGITUDE = "listing_longitude";
     
        /** Ícone */
        public static final String LISTING_ICON = "listing_icon";
        
        /** Id do listing */
        public static final String LISTING_ID = "listing_id";

        /** Tem um deal? */
        public static final String LISTING_HAS_DEAL = "listing_has_deal";

        /** Endereço */
        public static final String LISTING_ADDRESS = "listing_address";
    }  
    
    
    /**
     * Listings endpoint, built the same way as Articles.
     */
    public static class Listings implements BaseColumns, ListingsColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.edirectory.listing";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.edirectory.listing";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_LISTINGS).build();
        
        /** 
         * Recebe a uri e retorna o id do listing identificado por ela. 
         */ 
        public static String getListingId(Uri uri) {
            // Returns segment 1, which is the id. It throws if the URI has no id segment.
            return uri.getPathSegments().get(1);
        }

        /** 
         * Coloca um sufixo na URI padrão relativa com o object ID. 
         */ 
        public static Uri buildListingUri(long listingId) {
            // For id 10 this gives .../listings/10.
            return CONTENT_URI.buildUpon()
                    .appendPath(""+listingId).build();
        }
    }     
    
    
    /**
     * Column names of the events table. Item URIs are looked up by EVENT_ID.
     */
    interface EventsColumns {
        /** Nome do evento */
        public static final String EVENT_TITLE = "event_title";

        /** Endereço */
        public static final String EVENT_ADDRESS = "event_address";
        
        /** Data de início */
        public static final String EVENT_START_DATE = "event_start_date";
     
        /** Latitude */
        public static final String EVENT_LATITUDE = "event_latitude";
     
        /** Longitude */
        public static final String EVENT_LONGITUDE = "event_longitude";
     
        /** Ícone */
        public static final String EVENT_ICON = "event_icon";
        
        /** Id do evento */
        public static final String EVENT_ID = "event_id";
    }
    
    /**
     * Events endpoint, built the same way as Articles.
     */
    public static class Events implements BaseColumns, EventsColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.edirectory.event";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.edirectory.event";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENTS).build();

        /** 
         * Recebe a uri e retorna o id do event identificado por ela. 
         */ 
        public static String getEventId(Uri uri) {
            // Returns segment 1, which is the id. It throws if the URI has no id segment.
            return uri.getPathSegments().get(1);
        }

        /** 
         * Coloca um sufixo na URI padrão relativa com o object ID. 
         */ 
        public static Uri buildEventUri(long eventId) {
            // For id 5 this gives .../events/5.
            return CONTENT_URI.buildUpon().appendPath(""+eventId).build();
        }
    }  
    
    
    
    /**
     * Column names of the notifications table. Item URIs are looked up by NOTIFICATION_ID.
     */
    interface NotificationsColumns {

        public static final String NOTIFICATION_ID = "notification_id";
        
        public static final String NOTIFICATION_TITLE = "notification_title";

        public static final String NOTIFICATION_DESCRIPTION = "notification_description";
        
    }

    
    
    /**
     * Notifications endpoint, with the same URI layout as the other types.
     */
    public static class Notifications implements BaseColumns, NotificationsColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.edirectory.notification";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.edirectory.notification";
        
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_NOTIFICATIONS).build();
        
 
 
        /**
         * Returns segment 1, the id from .../notifications/<id>. It throws if that segment is
         * missing.
         */
        public static String getNotificationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Adds the numeric id as one path segment, so 9 gives .../notifications/9.
         */
        public static Uri buildNotificationUri(long notificationId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(""+notificationId).build();
        }
        
    }
    
}
