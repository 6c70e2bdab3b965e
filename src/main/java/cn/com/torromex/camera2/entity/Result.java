package cn.com.torromex.camera2.entity;

/**
 * 拍照/裁剪结果
 */
public class Result {
    private final boolean result;
    private final String path;
    private final String message;

    public Result(boolean result, String path, String message) {
        this.result = result;
        this.path = path;
        this.message = message;
    }

    public static Result success(String path) {
        return new Result(true, path, "成功");
    }

    public static Result fail(String message) {
        return new Result(false, null, message);
    }

    public boolean isResult() {
        return result;
    }

    public String getPath() {
        return path;
    }

    public String getMessage() {
        return message;
    }
}
