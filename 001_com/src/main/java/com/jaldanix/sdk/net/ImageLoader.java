/*
 * Loads bitmaps into ImageViews through the head-image cache, downloading on a miss with an
 * AsyncTask that stores the result back in that cache. One shared instance is used, and
 * pendingUrls stops a URL from being fetched twice while its download runs. Each finished task
 * refreshes an adapter, reports the current account as updated, or sets its own ImageView.
 * loadHeadImage uses any cached entry, while loadImage treats entries older than seven days as
 * missing.
 */
package com.jaldanix.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldanix.sdk.CorePlatform;
import com.jaldanix.sdk.account.AccountManager;
import com.jaldanix.sdk.bean.BitmapWrapper;
import com.jaldanix.sdk.cache.CacheManager;
import com.jaldanix.sdk.cache.HeadCache;
import com.jaldanix.sdk.util.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片加载器, 目前 所有图片都是一个缓存和从网络的下载部分 支持加载图片等.
 *
 */
public class ImageLoader {
    private final static String TAG = ImageLoader.class.getSimpleName();

    private Context mContext;

        private static ImageLoader instance;

        private Set<String> pendingUrls;
        private SimpleDateFormat dateFormat;

        /**
         * Each call rebinds to the application context of the given context, so the latest
         * caller's context serves all later loads.
         */
        public static synchronized ImageLoader getInstance(Context context) {
            if (instance == null) {
                instance = new ImageLoader();
            }
            instance.init(context);
            return instance;
        }

        public ImageLoader() {
            // Holds URLs whose download is under way; a URL is added before its task starts and
            // removed when the task finishes, whether or not it succeeded.
            pendingUrls = new HashSet<>(20);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        private void init(final Context context) {
            mContext = context.getApplicationContext();
        }

        /**
         * Cached head images are used whatever their age. On a miss the view is left as it is, and
         * the download runs in avatar mode, so its result updates the current account rather than
         * this view.
         */
        public void loadHeadImage(final ImageView imageView, final String url) {
            if (TextUtils.isEmpty(url) || imageView == null) {
                return;
            }
            //从头像缓存拿取头像信息
            BitmapWrapper bitmapWrapper = CacheManager.getInstance(mContext)
                    .getCache(CacheManager.CacheType.TYPE_HEAD).load(HeadCache.HEAD_NAME, url);

            if (bitmapWrapper != null) {
                imageView.setImageBitmap(BitmapUtils.processBitmap(bitmapWrapper.getBitmap()));
            } else {
                // 避免同一url重复下载
                if (!pendingUrls.contains(url)) {
                    pendingUrls.add(url);
                    new AsyncBitmapLoad(true, url).start();
                }
            }
        }

        public void loadImage(final ImageView imageView, final String url, BaseAdapter adapter) {
            // An empty URL clears the view, so a recycled row shows no old picture.
            if (TextUtils.isEmpty(url) || imageView == null) {
                if (imageView != null) {
                    imageView.setImageBitmap(null);
                }
                return;
            }
            BitmapWrapper bitmapWrapper = CacheManager.getInstance(mContext)
                    .getCache(CacheManager.CacheType.TYPE_HEAD).load(HeadCache.HEAD_NAME, url);
            long newTime = System.currentTimeMillis();
            // 缓存有效期7天
            if (bitmapWrapper != null && (newTime - bitmapWrapper.getLastUpdateTime()) <= 604800000L) {
                imageView.setImageBitmap(BitmapUtils.processBitmap(mContext, bitmapWrapper.getBitmap()));
            } else {
                // The view stays cleared while the download runs; once the bitmap lands, the
                // adapter is notified so the row asks again and finds it in the cache.
                imageView.setImageBitmap(null);
                // 避免同一url重复下载
                if (!pendingUrls.contains(url)) {
                    pendingUrls.add(url);
                    new AsyncBitmapLoad(imageView, url, adapter).start();
                }
            }
        }

        /**
         * After eviction, the next load for this URL downloads it again.
         */
        public void evictHead(String url) {
            CacheManager.getInstance(mContext).
                    getCache(CacheManager.CacheType.TYPE_HEAD).
                    remove(HeadCache.HEAD_NAME, url);
        }

        private class AsyncBitmapLoad extends AsyncTask<Integer, Integer, Bitmap> {

            private ImageView imageView;
            private boolean isAccountAvatar = false;
            private String url;
            private BaseAdapter mAdapter;

            public AsyncBitmapLoad(ImageView imageView, String url) {
                this.imageView = imageView;
                this.url = url;
            }

            public AsyncBitmapLoad(ImageView imageView, String url, BaseAdapter adapter) {
                this.imageView = imageView;
                this.url = url;
                this.mAdapter = adapter;
            }

            public AsyncBitmapLoad(boolean isAccountAvatar, String url) {
                this.isAccountAvatar = isAccountAvatar;
                this.url = url;
            }

            @Override
            protected Bitmap doInBackground(Integer... params) {
                // Runs on a worker thread; a missing or empty download returns null and nothing is
                // cached.
                byte[] result = PassportClient.getInstance(mContext).downloadBytes(url);
                if (result == null || result.length == 0) {
                    return null;
                }
                // Bytes that don't decode give a null bitmap, which save refuses to cache, and the
                // task then returns null.
                Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);

                BitmapWrapper bitmapWrapper = new BitmapWrapper();
                bitmapWrapper.setBitmap(bitmap);
                // The save time is what loadImage compares against its seven-day limit.
                bitmapWrapper.setLastUpdateTime(System.currentTimeMillis());
                CacheManager.getInstance(mContext)
                        .getCache(CacheManager.CacheType.TYPE_HEAD).save(HeadCache.HEAD_NAME, url, bitmapWrapper);
                return bitmap;
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Removed before the null check, so a failed URL can be requested again.
                pendingUrls.remove(url);
                if (bitmap == null) {
                    return;
                }

                // An adapter takes precedence over the avatar flag, and both take precedence over
                // setting the view directly.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                } else if (isAccountAvatar){
                    AccountManager.getInstance().notifyAccountUpdated(
                            CorePlatform.getInstance().getCurrentAccount(mContext));
                } else {
                    if(imageView != null){
                        imageView.setImageBitmap(BitmapUtils.processBitmap(mContext, bitmap));
                    }
                }
            }

            public void start() {
                // From Honeycomb on, tasks go to the thread pool so several downloads can run at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Integer[] {});
                } else {
                    execute(new Integer[] { 0 });
                }
            }

    }

    /**
     * Callback that receives one integer result code.
     */
    public interface ResultListener {
		void onResult(int resultCode);
    }
}
