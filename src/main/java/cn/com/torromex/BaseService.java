package cn.com.torromex;

import android.content.Context;

/**
 * Describe: 库的全局入口，保存应用的 Context，供 SPUtil、CacheUtil、LogUtils 使用
 */
public class BaseService {
    private static final BaseService INSTANCE = new BaseService();

    private Context mContext;

    private BaseService() {
    }

    public static BaseService getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return mContext;
    }
}
