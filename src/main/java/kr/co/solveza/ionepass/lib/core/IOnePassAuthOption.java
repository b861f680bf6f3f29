/*
 * Holds five optional color strings for the SDK screens, each null until set. The setters return
 * the same instance, so a caller can chain them after get(). toJSON turns the object into a JSON
 * string, and fromJSON or fromIntent rebuild it from one. Both rebuild paths hand back an all-null
 * default object instead of throwing when the input is missing, empty or cannot be parsed.
 * IOnePassConfig stores this JSON and reads it back.
 */
package kr.co.solveza.ionepass.lib.core;

import android.app.Activity;

import com.google.gson.Gson;

/**
 * SDK 색상 DTO
 */
public class IOnePassAuthOption {

    /**
     * 네비게이션 배경 색상
     */
    public String mNavBackgroundColor = null;

    /**
     * 네비게이션 글자 색상
     */
    public String mNavFontColor = null;

    /**
     * 백그라운드 색상
     */
    public String mBackgroundColor = null;

    /**
     * 백그라운드 글자 색상
     */
    public String mBackgroundFontColor = null;

    /**
     * 버튼 글자 색상
     */
    public String mFontColor = null;


    /**
     * Each getter returns the stored value as is, which is null when the matching setter was never
     * called.
     */
    public String getNavBackgroundColor() {
        return mNavBackgroundColor;
    }

    public String getNavFontColor() {
        return mNavFontColor;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getBackgroundFontColor() {
        return mBackgroundFontColor;
    }

    public String getFontColor() {
        return mFontColor;
    }

    /**
     * Setters store the value without checking its color format and return this, as in
     * get().setNavFontColor(a).setFontColor(b).
     */
    public IOnePassAuthOption setNavBackgroundColor(String mNavBackgroundColor) {
        this.mNavBackgroundColor = mNavBackgroundColor;
        return this;
    }

    public IOnePassAuthOption setNavFontColor(String mNavFontColor) {
        this.mNavFontColor = mNavFontColor;
        return this;
    }

    public IOnePassAuthOption setBackgroundColor(String mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
        return this;
    }

    public IOnePassAuthOption setBackgroundFontColor(String mBackgroundFontColor) {
        this.mBackgroundFontColor = mBackgroundFontColor;
        return this;
    }

    public IOnePassAuthOption setFontColor(String mFontColor) {
        this.mFontColor = mFontColor;
        return this;
    }

    /**
     * 객체 생성
     * @return IOnePassAuthOption
     */
    public static IOnePassAuthOption get() {
        // Every field of the new object starts as null.
        return new IOnePassAuthOption();
    }

    /**
     * Intent에서 객체 복원
     * @param activity Activity
     * @param key ParamKey
     * @return IOnePassAuthOption
     */
    public static IOnePassAuthOption fromIntent(Activity activity, String key) {
        String json = null;
        IOnePassAuthOption option = null;
        try {
            // A missing extra (null) or an empty one takes the default branch. Any exception
            // thrown while reading, such as a NullPointerException for a null activity, is caught
            // below and also yields the default.
            json = activity.getIntent().getStringExtra(key);
            if(json == null || json.equals("")) {
                option = new IOnePassAuthOption();
            } else {
                // fromJSON catches its own parse failures, so a malformed extra also ends in a
                // default object.
                option = IOnePassAuthOption.fromJSON(json);
            }
        } catch(Exception e) {
            option = new IOnePassAuthOption();
        }
        return option;
    }

    /**
     * JSON 으로 객체 변환
     * @return Json string
     */
    public String toJSON() {
        Gson gson = new Gson();
        // Gson writes the five public fields under their own names, for example
        // {"mNavFontColor":"#FFFFFF"}. It leaves null fields out by default.
        String json = gson.toJson(this);
        return json;
    }

    /**
     * Json string 객체로 변환
     * @param json Json string
     * @return IOnePassAuthOption
     */
    public static IOnePassAuthOption fromJSON(String json) {
        try {
            Gson gson = new Gson();
            // Gson fills only the fields whose names appear in the JSON, and the rest stay null.
            IOnePassAuthOption option = gson.fromJson(json, IOnePassAuthOption.class);
            return option;
        } catch (Exception e) {
            // Malformed JSON is replaced by an all-null object, so callers are not handed the
            // exception.
            return new IOnePassAuthOption();
        }
    }

    @Override
    public String toString() {
        // Null fields are printed as the text null between the quotes.
        return "IOnePassAuthOption{" +
                "mNavBackgroundColor='" + mNavBackgroundColor + '\'' +
                ", mNavFontColor='" + mNavFontColor + '\'' +
                ", mBackgroundColor='" + mBackgroundColor + '\'' +
                ", mBackgroundFontColor='" + mBackgroundFontColor + '\'' +
                ", mFontColor='" + mFontColor + '\'' +
                '}';
    }
}
