/*
 * Plays short audio clips through one shared SoundPool that allows up to 20 streams at once. A
 * clip is loaded by resource id or by file path, and the id returned by the load is stored under
 * that key in mIdMap. Each start, stop, pause and resume looks the key up there first and returns
 * false for a key that was never added. start records the stream id of its play in mPlayIdMap, so
 * a later stop, pause or resume acts on the newest playback of that key. Call getInstance first,
 * because the constructor creates both maps and the pool; destroy releases the pool and clears the
 * instance, and getDuration(String) works on its own with a short-lived MediaPlayer.
 */
package cn.com.torromex.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.ArrayMap;

/**
 * 描述:媒体播放帮助类（音频）
 */
public class MediaHelper {
    /**
     * Created lazily by getInstance and set back to null by destroy.
     */
    private static MediaHelper mInstance;
    private static SoundPool mSoundPool;        //播放框架
    /**
     * Keys are either boxed Integer resource ids or String paths, so resource id 5 and the path
     * "5" are separate entries.
     */
    private static ArrayMap<Object, Integer> mIdMap;  //列表
    // Stream id returned by the last SoundPool.play for each key.
    private static ArrayMap<Object, Integer> mPlayIdMap;
    /**
     * Passed to setMaxStreams; SoundPool decides which stream to stop when more than this many
     * play at once.
     */
    private static final int MAXSTREAM = 20;

    /**
     * The static maps and pool are assigned here, so each new instance made after destroy replaces
     * them with fresh, empty ones.
     */
    private MediaHelper() {
        mIdMap = new ArrayMap<>();
        mPlayIdMap = new ArrayMap<>();
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(MAXSTREAM)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .build();
    }

    /**
     * A key that has never been started gives 0, and that 0 is then passed to SoundPool.
     */
    private int getPlayId(Object key) {
        Integer playId = mPlayIdMap.get(key);
        return playId != null ? playId : 0;
    }

    /**
     * 创建实例
     */
    public static MediaHelper getInstance() {
        // Holding the class lock means two threads can't both see null and build two pools.
        synchronized (MediaHelper.class) {
            if (mInstance == null) {
                mInstance = new MediaHelper();
            }
        }
        return mInstance;
    }

    /**
     * 加载音频流（Resource）
     *
     * @param context 上下文
     * @param resId   资源id
     * @return 声音id
     */
    public int addStream(Context context, int resId) {
        int streamId = mSoundPool.load(context, resId, 1);
        // Loading the same resId again overwrites the stored id; the earlier sample stays loaded
        // in the pool.
        mIdMap.put(resId, streamId);
        return streamId;
    }

    /**
     * 移除音频流（Resource）
     *
     * @param resId 资源id
     */
    public void removeStream(int resId) {
        // For a resId that was never added, getSteamId gives -1 and that value goes to unload; the
        // map removal then changes nothing.
        mSoundPool.unload(getSteamId(resId));
        mIdMap.remove(resId);
    }

    /**
     * 加载音频流（文件）
     *
     * @param path 文件路径
     * @return 音频id
     */
    public int addStream(String path) {
        int streamId = mSoundPool.load(path, 1);
        mIdMap.put(path, streamId);
        return streamId;
    }

    /**
     * 移除音频流（文件）
     *
     * @param path 文件路径
     */
    public void removeStream(String path) {
        mSoundPool.unload(getSteamId(path));
        mIdMap.remove(path);
    }


    /**
     * 清空
     */
    public void clear() {
        // Unloads each loaded sample and then empties the key map; mPlayIdMap keeps its entries.
        for (int id : mIdMap.values()) {
            mSoundPool.unload(id);
        }
        mIdMap.clear();
    }

    /**
     * 获取声音id
     *
     * @param resId 资源id
     * @return 声音id or -1
     */
    public int getSteamId(int resId) {
        // The containsKey check keeps a missing key from unboxing null; for example, if addStream
        // returned 3 for a resource, this gives 3, and an unknown id gives -1.
        if (mIdMap.containsKey(resId)) {
            return mIdMap.get(resId);
        }
        return -1;
    }


    /**
     * 获取声音id
     *
     * @param path 文件路径
     * @return 声音id or -1
     */
    public int getSteamId(String path) {
        if (mIdMap.containsKey(path)) {
            return mIdMap.get(path);
        }
        return -1;
    }

    /**
     * 开始播放音频
     *
     * @param resId 资源id
     */
    public boolean start(int resId) {
        int steamId = getSteamId(resId);
        if (steamId != -1) {
            // Arguments are full left and right volume, priority 1, loop 0 so the clip plays once,
            // and rate 1.0; a second start of the same key opens another stream, and only its id
            // is kept.
            int playId = mSoundPool.play(steamId, 1, 1, 1, 0, 1);
            mPlayIdMap.put(resId, playId);
            // SoundPool.play returns 0 when no stream started, so false here means the key was
            // known but playback failed.
            return playId != 0;
        }
        return false;
    }

    /**
     * 开始播放音频
     *
     * @param path 文件路径
     */
    public boolean start(String path) {
        int steamId = getSteamId(path);
        if (steamId != -1) {
            int playId = mSoundPool.play(steamId, 1, 1, 1, 0, 1);
            mPlayIdMap.put(path, playId);
            return playId != 0;
        }
        return false;
    }

    /**
     * 停止播放音频
     *
     * @param resId 资源id
     */
    public boolean stop(int resId) {
        int steamId = getSteamId(resId);
        if (steamId != -1) {
            // Returns true once the key is known, even if nothing was playing; the value passed is
            // the stream id from the last play.
            mSoundPool.stop(getPlayId(resId));
            return true;
        }
        return false;
    }

    /**
     * 停止播放音频
     *
     * @param path 文件路径
     */
    public boolean stop(String path) {
        int steamId = getSteamId(path);
        if (steamId != -1) {
            mSoundPool.stop(getPlayId(path));
            return true;
        }
        return false;
    }

    /**
     * 暂停所有音频播放
     */
    public void stop() {
        // Pauses every active stream in the pool with autoPause rather than stopping one key.
        mSoundPool.autoPause();
    }

    /**
     * 暂停播放音频
     *
     * @param path 文件路径
     */
    public boolean pause(String path) {
        int steamId = getSteamId(path);
        if (steamId != -1) {
            mSoundPool.pause(getPlayId(path));
            return true;
        }
        return false;
    }

    /**
     * 恢复播放音频
     *
     * @param path 文件路径
     */
    public boolean resume(String path) {
        int steamId = getSteamId(path);
        if (steamId != -1) {
            mSoundPool.resume(getPlayId(path));
            return true;
        }
        return false;
    }

    /**
     * 暂停播放音频
     *
     * @param resId 资源id
     */
    public boolean pause(int resId) {
        int steamId = getSteamId(resId);
        if (steamId != -1) {
            mSoundPool.pause(getPlayId(resId));
            return true;
        }
        return false;
    }

    /**
     * 恢复播放音频
     *
     * @param resId 资源id
     */
    public boolean resume(int resId) {
        int steamId = getSteamId(resId);
        if (steamId != -1) {
            mSoundPool.resume(getPlayId(resId));
            return true;
        }
        return false;
    }

    //销毁实例
    public void destroy() {
        // The singleton is cleared first, so the next getInstance builds a new pool and new maps.
        mInstance = null;
        if (mSoundPool != null) {
            // Active streams are paused and each sample is unloaded before the pool is released.
            mSoundPool.autoPause();
            for (int id : mIdMap.values()) {
                mSoundPool.unload(id);
            }
            mSoundPool.release();
            mSoundPool = null;
        }
        if (mIdMap != null) {
            mIdMap.clear();
        }
    }

    /**
     * 获取音频时长
     *
     * @param filePath 文件路径
     * @return 毫秒
     */
    public static int getDuration(String filePath) {
        // Stays 0 if the source can't be set or prepared, because the exception is logged and not
        // thrown.
        int duration = 0;
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks until the file is read, so getDuration returns the length in
            // milliseconds, for example 3000 for a three-second clip.
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception ex) {
            LogUtils.warn(ex.toString());
        } finally {
            // Runs whether or not prepare failed, so the native player is always released.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        }
        return duration;
    }

    /**
     * 获取音频时长
     *
     * @param resId 资源id
     * @return 始终为0
     */
    public static int getDuration(int resId) {
        return 0;
    }
}
