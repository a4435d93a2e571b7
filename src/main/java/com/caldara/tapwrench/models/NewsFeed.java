/*
 * Holds a news module's id, a flag for whether summaries are shown, and its current articles,
 * built from JSON or a Parcel with each article handled by NewsArticle's own constructors and
 * CREATOR.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeed extends Model {

    /**
     * Created with the object so both constructors can append to it; getArticles returns this live
     * list.
     */
    private List<NewsArticle> articles = new ArrayList<>();
    private boolean showSummary;

    public NewsFeed() {}

    public NewsFeed(JSONObject json) {
        this();

        // A JSONException stops parsing, so a missing "ShowSummary" leaves the flag false and the
        // list empty even if "Current" is present.
        try {
            setId(json.getLong("NewsModuleId"));
            setShowSummary(json.getBoolean("ShowSummary"));

            JSONArray articles = json.getJSONArray("Current");
            for (int i = 0; i < articles.length(); i++)
                this.articles.add(new NewsArticle(articles.getJSONObject(i)));
        } catch (JSONException e) {}
    }

    public NewsFeed(Parcel in) {
        this();

        setId(in.readLong());
        // The flag travels as an int, 1 for true and 0 for false, as writeToParcel writes it.
        setShowSummary(in.readInt() == 1);
        // Reads the article count and articles that writeTypedList recorded, appending them in
        // order.
        in.readTypedList(articles, NewsArticle.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(getId());
        out.writeInt(showSummary ? 1 : 0);
        out.writeTypedList(getArticles());
    }

    public static Parcelable.Creator<NewsFeed> CREATOR = new Parcelable.Creator<NewsFeed>() {
        public NewsFeed createFromParcel(Parcel parcel) {
            return new NewsFeed(parcel);
        }

        @Override
        public NewsFeed[] newArray(int i) {
            return new NewsFeed[i];
        }
    };

    public List<NewsArticle> getArticles() {
        return articles;
    }

    public boolean shouldShowSummary() {
        return showSummary;
    }

    public void setShowSummary(boolean showSummary) {
        this.showSummary = showSummary;
    }

    @Override
    public String toString() {
        return "NewsFeed{" +
                "articles=" + articles +
                ", showSummary=" + showSummary +
                "} " + super.toString();
    }
}
