/*
 * Holds the single preload cache that the tab screens read. startDataLoadProcess sets today's
 * date, marks the news, video and blog loads started, then runs four threads, one per tab. Each
 * thread fetches its list and downloads the images into a fresh map. It then swaps the list and
 * map in and sets the volatile loaded flag last, so a reader that sees the flag also sees the
 * data. Calendar state is static; the others are stored through setNews, setVideos and setBlogs. A
 * failure stores an empty result and still sets the flag.
 */
package com.welvonia.api;

import android.content.Context;

import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.ItemCollection;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.SortByTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.SortOrderTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum;
import com.welvonia.AppStatus;
import com.welvonia.Splash;
import com.welvonia.VideoActivity;
import com.welvonia.api.methods.ActiveBlogsMethod;
import com.welvonia.api.methods.EventBrowseMethod;
import com.welvonia.api.methods.NewsSearchMethod;
import com.welvonia.model.Blog;
import com.welvonia.model.Event;
import com.welvonia.model.News;
import com.welvonia.util.DateUtils;
import com.welvonia.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Preloads, off the UI thread, what each tab shows first: the day's events, the latest news, the
 * first page of videos and the active blogs, each with its images. A screen whose part has started
 * loading waits for the loaded flag and takes the data from here. A load that fails ends loaded
 * with empty data, so no screen waits forever.
 */
public class DataProcessor {
    /**
     * The categories of the calendar's default selection "0111111", as CalendarActivity joins them.
     */
    private static final String DEFAULT_CATEGORIES = "local,movies,dvd,movie,tv,music,concert,sports,game";

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static DataProcessor instance = null;

    /**
     * Public and static, starting empty so readers never see null before the load ends.
     */
    public static Event[] events = new Event[0];
    public static HashMap<Event, byte[]> calendarImages = new HashMap<Event, byte[]>();
    /**
     * The calendar has no started flag, and this flag is static so setCalendarDataLoaded works
     * without the instance.
     */
    private static volatile boolean calendarDataLoaded = false;

    private News[] news = new News[0];
    private HashMap<News, byte[]> newsImages = new HashMap<News, byte[]>();
    /**
     * A started flag tells a screen to wait for the preload; the loaded flag says the data is in
     * place.
     */
    private volatile boolean newsDataLoadStarted = false;
    private volatile boolean newsDataLoaded = false;

    private ItemCollection<Video> videos = new ItemCollection<Video>();
    private HashMap<String, byte[]> videoImages = new HashMap<String, byte[]>();
    private volatile boolean videoDataLoadStarted = false;
    private volatile boolean videoDataLoaded = false;

    private Blog[] blogs = new Blog[0];
    private HashMap<Blog, byte[]> blogsImages = new HashMap<Blog, byte[]>();
    private volatile boolean blogsDataLoadStarted = false;
    private volatile boolean blogsDataLoaded = false;

    public static synchronized DataProcessor getInstance() {
        if (instance == null) {
            instance = new DataProcessor();
        }
        return instance;
    }

    /**
     * Sets AppStatus.date to today and starts one thread per tab. The news, video and blogs loads
     * are marked started before their threads run, so a screen opened meanwhile waits for them.
     */
    public void startDataLoadProcess(Context context) {
        // Set before the calendar thread starts, since that thread formats this date into its
        // query.
        AppStatus.date = DateUtils.flattenTime(new Date());
        setNewsDataLoadStarted(true);
        setVideoDataLoadStarted(true);
        setBlogsDataLoadStarted(true);

        new Thread() {
            public void run() {
                // the same query as ReloadCalendarEvents without a date, with the default categories
                try {
                    // The date is sent as month-day-year with dashes, along with the default
                    // categories and the zip code from Splash.
                    Event[] loaded = new EventBrowseMethod(new SimpleDateFormat("MM-dd-yyyy").format(AppStatus.date),
                            DEFAULT_CATEGORIES, Splash.getZipCode()).execute();
                    // the images as ReloadCalendarEvents stores them
                    HashMap<Event, byte[]> images = new HashMap<Event, byte[]>();
                    for (Event event : loaded) {
                        if (event.getPhotos().length > 0) {
                            // Each image is keyed by its Event object, so Event's equals and
                            // hashCode decide later lookups.
                            images.put(event, Utils.loadBitmapBytes(event.getPhotos()[0], "article_story_main"));
                        } else {
                            images.put(event, Utils.loadBitmapBytes(event.getMissingImageIcon(), ""));
                        }
                    }
                    // Both fields are replaced only after every image has loaded, so a reader
                    // never sees events without their images.
                    events = loaded;
                    calendarImages = images;
                } catch (Exception e) {
                    // events and calendarImages keep their empty start values
                    e.printStackTrace();
                }
                // Outside the try, so the flag is set on success and failure alike.
                setCalendarDataLoaded(true);
            }
        }.start();

        new Thread() {
            public void run() {
                try {
                    // setNews downloads the thumbnails on this same thread before it sets the
                    // flag.
                    setNews(new NewsSearchMethod().execute());
                } catch (Exception e) {
                    e.printStackTrace();
                    // The empty array still goes through setNews, so newsDataLoaded becomes true.
                    setNews(new News[0]);
                }
            }
        }.start();

        new Thread() {
            public void run() {
                // the fields and first page VideoActivity asks for
                EnumSet<VideoFieldEnum> videoFields = EnumSet.of(VideoFieldEnum.ID, VideoFieldEnum.NAME,
                        VideoFieldEnum.PUBLISHEDDATE, VideoFieldEnum.THUMBNAILURL, VideoFieldEnum.RENDITIONS,
                        VideoFieldEnum.FLVURL);
                try {
                    // Ten videos on page 0, sorted by publish date, descending, with the fields
                    // listed above.
                    setVideos(new ReadAPI(VideoActivity.API_TOKEN).findAllVideos(10, 0, false, SortByTypeEnum.PUBLISH_DATE,
                            SortOrderTypeEnum.DESC, videoFields, new HashSet<>()));
                } catch (Exception e) {
                    e.printStackTrace();
                    setVideos(new ItemCollection<Video>());
                }
            }
        }.start();

        new Thread() {
            public void run() {
                try {
                    // setBlogs loads one image per blog here; the catch stores an empty array so
                    // the flag is still set.
                    setBlogs(new ActiveBlogsMethod().execute());
                } catch (Exception e) {
                    e.printStackTrace();
                    setBlogs(new Blog[0]);
                }
            }
        }.start();
    }

    public boolean isCalendarDataLoaded() {
        return calendarDataLoaded;
    }

    public static void setCalendarDataLoaded(boolean loaded) {
        calendarDataLoaded = loaded;
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    public Event[] getCalendarData() {
        return events;
    }

    public HashMap<Event, byte[]> getCalendarImages() {
        return calendarImages;
    }

    /**
     * Lets another loader replace the images without touching events or the loaded flag.
     */
    public void setCalendarImages(HashMap<Event, byte[]> images) {
        calendarImages = images;
    }

    public boolean isNewsDataLoadStarted() {
        return newsDataLoadStarted;
    }

    public void setNewsDataLoadStarted(boolean started) {
        newsDataLoadStarted = started;
    }

    public boolean isNewsDataLoaded() {
        return newsDataLoaded;
    }

    /**
     * Stores the news with their thumbnails, as NewsActivity loads them, and marks news loaded.
     */
    public void setNews(News[] news) {
        HashMap<News, byte[]> images = new HashMap<News, byte[]>();
        for (News n : news) {
            // News without photos map to null, so readers get a null entry for them; the first
            // photo is fetched in the video_module size.
            images.put(n, n.getPhotos().length > 0 ? Utils.loadBitmapBytes(n.getPhotos()[0], "video_module") : null);
        }
        // Assigned after the loop and before the flag, so the flag is the last write.
        this.news = news;
        newsImages = images;
        newsDataLoaded = true;
    }

    public News[] getNewsData() {
        return news;
    }

    public HashMap<News, byte[]> getNewsImages() {
        return newsImages;
    }

    public boolean isVideoDataLoadStarted() {
        return videoDataLoadStarted;
    }

    public void setVideoDataLoadStarted(boolean started) {
        videoDataLoadStarted = started;
    }

    public boolean isVideoDataLoaded() {
        return videoDataLoaded;
    }

    /**
     * Stores the videos with their thumbnails, keyed by thumbnail URL, and marks videos loaded.
     */
    public void setVideos(ItemCollection<Video> videos) {
        HashMap<String, byte[]> images = new HashMap<String, byte[]>();
        for (Video video : videos.getItems()) {
            // Keyed by thumbnail URL, so videos sharing a thumbnail share one entry.
            images.put(video.getThumbnailUrl(), Utils.loadBitmapBytes(video.getThumbnailUrl(), ""));
        }
        this.videos = videos;
        videoImages = images;
        videoDataLoaded = true;
    }

    /**
     * VideoActivity gives the collection it gets a longer list for each page and a new one for a
     * search, so each call hands out a new collection holding the stored videos.
     */
    public ItemCollection<Video> getVideoData() {
        ItemCollection<Video> copy = new ItemCollection<Video>();
        // Only the item list is copied; the Video objects themselves are shared.
        copy.setItems(new ArrayList<Video>(videos.getItems()));
        return copy;
    }

    public HashMap<String, byte[]> getVideoImages() {
        return videoImages;
    }

    public boolean isBlogsDataLoadStarted() {
        return blogsDataLoadStarted;
    }

    public void setBlogsDataLoadStarted(boolean started) {
        blogsDataLoadStarted = started;
    }

    public boolean isBlogsDataLoaded() {
        return blogsDataLoaded;
    }

    /**
     * Stores the blogs with their images and marks blogs loaded.
     */
    public void setBlogs(Blog[] blogs) {
        HashMap<Blog, byte[]> images = new HashMap<Blog, byte[]>();
        for (Blog blog : blogs) {
            // Every blog gets an entry, downloaded from its photo URL with an empty type.
            images.put(blog, Utils.loadBitmapBytes(blog.getPhotoURL(), ""));
        }
        this.blogs = blogs;
        blogsImages = images;
        blogsDataLoaded = true;
    }

    public Blog[] getBlogsData() {
        return blogs;
    }

    public HashMap<Blog, byte[]> getBlogsImages() {
        return blogsImages;
    }
}
