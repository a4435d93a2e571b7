/*
 * Describes one app module read from the plist configuration: its title, kind, page part id, url,
 * icon and banner, together with the raw settings map. The Kind string picks a ModuleTypes
 * constant, which gives both the Activity class that shows the module and, for some kinds, a
 * subclass that parses extra settings. The object can be passed through a Parcel. getUrl, getIcon
 * and getBanner return rewritten forms of the stored strings rather than the raw values.
 */
package com.caldara.tapwrench.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.AboutActivity;
import com.caldara.tapwrench.BlogItemsActivity;
import com.caldara.tapwrench.CustomContentActivity;
import com.caldara.tapwrench.EventsActivity;
import com.caldara.tapwrench.HomeDashboard;
import com.caldara.tapwrench.LocationsMapActivity;
import com.caldara.tapwrench.MediaChannelActivity;
import com.caldara.tapwrench.NewsActivity;
import com.caldara.tapwrench.PagesListActivity;
import com.caldara.tapwrench.PhotoGalleryActivity;
import com.caldara.tapwrench.TwitterActivity;
import com.caldara.tapwrench.WebActivity;
import com.caldara.tapwrench.models.Model;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleConfig extends Model implements Parcelable {
    public Integer pagePartID;
    public String title;
    public String description;
    public String kind;
    private String url;
    private String icon;
    private String banner;
    /**
     * The raw plist map for this module, kept so subclasses and getOption can read keys the base
     * class ignores.
     */
    public Map<String,Object> config;

    public static Parcelable.Creator<ModuleConfig> CREATOR =
            new Parcelable.Creator<ModuleConfig>() {

                @Override
                public ModuleConfig createFromParcel(Parcel in) {
                    return new ModuleConfig(in);
                }

                @Override
                public ModuleConfig[] newArray(int size) {
                    return new ModuleConfig[size];
                }
            };

    /**
     * Missing text keys become "", and a missing ID becomes 0. ID is stored as a string and
     * parsed, so "42" gives 42.
     */
    public ModuleConfig(Map<String,Object> conf) {
        this.config = conf;
        this.title = (conf.get("Title") != null ? (String)conf.get("Title") : "");
        this.description = (conf.get("Description") != null ? (String)conf.get("Description") : "");
        this.kind = (conf.get("Kind") != null ? (String)conf.get("Kind") : "");
        this.url = (conf.get("URL") != null ? (String)conf.get("URL") : "");
        this.setBanner((conf.get("Banner") != null ? (String)conf.get("Banner") : ""));
        this.pagePartID = (conf.get("ID") != null ? Integer.parseInt((String)conf.get("ID")) : 0);
        // setIcon ignores "", so icon stays null unless the Icon key is present.
        this.setIcon("");
        if (conf.get("Icon") != null){
            this.setIcon( (String) conf.get("Icon") );
        }
    }

    /**
     * This path sets only title, description and url. kind and config stay null, so getActivity,
     * getConfigForType and getOption cannot be used on such an object.
     */
    public ModuleConfig(JSONObject json) {
        super();
        try {
            title = json.getString("Title");
            description = json.getString("Subtitle");
            setUrl(json.getString("URL"));
        } catch (JSONException je) {}
    }
    public ModuleConfig() {}

	public static ModuleConfig loadModule(Map<String,Object> config){
        String modKey = (String)config.get("Kind");
        // Kind has to match an enum constant name exactly, such as "EVENTS". valueOf throws for
        // any other string and for null.
        return ModuleTypes.valueOf(modKey).createConfig(config);
	}
	
	public static ArrayList<ModuleConfig> loadModules(Map<String,Object> config) {
		// The top-level map must hold its module list under "Modules". Each entry goes through
		// loadModule in order.
		ArrayList<Map<String,Object>> moduleConfigurations = (ArrayList<Map<String, Object>>)config.get("Modules");
		ArrayList<ModuleConfig> modules = new ArrayList<ModuleConfig>();
		for (Map<String,Object> mpart : moduleConfigurations){
			modules.add(ModuleConfig.loadModule(mpart));
		}
		return modules;
	}

	@Override
	public String toString(){
		return String.format("ModuleConfig { id: %d, kind: %s, title: %s, url: %s }", this.pagePartID, this.kind, this.title, this.getUrl());
	}
	
	public Class getActivity() {return ModuleTypes.valueOf(this.kind).getActivity();}
	
	public Object getConfigForType(){
        // Builds a new typed config from the stored map on every call, instead of reusing this
        // object.
        return ModuleTypes.valueOf(this.kind).createConfig(this.config);
	}
	
	public Object getOption(String key){return config.get(key);}
	
	/**
	 * Each constant names the Activity that shows its module. Constants that do not override
	 * createConfig get a plain ModuleConfig.
	 */
	public static enum ModuleTypes {
		ABOUT {
			@Override
			public Class getActivity() {return AboutActivity.class;}
            @Override
            public ModuleConfig createConfig(Map<String,Object> config){
                return new AboutModuleConfig(config);
            }
        },BLOG {
            @Override
            public Class getActivity(){return BlogItemsActivity.class;}
        }, CUSTOMCONTENT {
			@Override
			public Class getActivity(){return CustomContentActivity.class;}
		}, EVENTS {
            @Override
            public Class getActivity(){return EventsActivity.class;}
            @Override
            public ModuleConfig createConfig(Map<String,Object> config){
                return new EventsModuleConfig(config);
            }
        }, LOCATIONS {
			@Override
			public Class getActivity(){return LocationsMapActivity.class;}
            @Override
            public ModuleConfig createConfig(Map<String,Object> config){
                return new LocationsMapModuleConfig(config);
            }
        },MEDIAARCHIVE {
			@Override
			public Class getActivity(){return MediaChannelActivity.class;}
            @Override
            public ModuleConfig createConfig(Map<String,Object> config){
                return new MediaArchiveModuleConfig(config);
            }
        },MULTI {
            @Override
            public Class getActivity() {return HomeDashboard.class;}
        }, NEWS {
			@Override
			public Class getActivity(){return NewsActivity.class;}
		},PAGE {
            @Override
            public Class getActivity() {return WebActivity.class;}
        }, PAGESLIST {
            @Override
            public Class getActivity(){return PagesListActivity.class;}
            @Override
            public ModuleConfig createConfig(Map<String,Object> config){
                return new PagesListModuleConfig(config);
            }
        },PHOTOS {
            @Override
            public Class getActivity(){return PhotoGalleryActivity.class;}
        },TWITTER {
            @Override
            public Class getActivity(){return TwitterActivity.class;}
        };
        public abstract Class getActivity();
        public ModuleConfig createConfig(Map<String,Object> config){return new ModuleConfig(config);}
	}
    /**
     * This order has to match writeToParcel: id, title, description, kind, url, banner, icon, then
     * the settings map.
     */
    public ModuleConfig(Parcel in) {
		super();
		this.pagePartID = in.readInt();
		this.title = in.readString();
		this.description = in.readString();
		this.kind = in.readString();
        this.setUrl(in.readString());
        this.setBanner(in.readString());
        this.icon = in.readString();
        this.config = in.readHashMap(ModuleConfig.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeInt takes a primitive int, so the Integer pagePartID is unboxed here.
		out.writeInt(this.pagePartID);
		out.writeString(this.title);
		out.writeString(this.description);
		out.writeString(this.kind);
        // The url written here is the one getUrl has already resolved, so after a Parcel round
        // trip the stored url is already absolute.
        out.writeString(this.getUrl());
        // The banner is written in its rewritten form, with underscores and no extension, not as
        // the raw value.
        out.writeString(this.getBanner());
        // The icon is written as stored, without the underscore and _2x rewriting done by getIcon.
        out.writeString(this.icon);
        out.writeMap(this.config);
	}

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        String u = url;
        // A url with no "http" anywhere in it is treated as relative and gets the site URL put in
        // front, so "/news" becomes the Site URL followed by "/news". This path needs AppConfig to
        // be loaded first.
        if (u.indexOf("http") == -1){
            String base = AppConfig.getSiteURL();
            u = String.format("%s%s",base,url);
        }
        return u;
    }

    public void setIcon(String icon) {
        // Cuts the text from the last dot onward unless the dot is the first character.
        // "home-icon.png" becomes "home-icon", while ".png" is kept as it is.
        if (!icon.equals("")) {
            this.icon = icon.lastIndexOf(".") > 0 ? icon.substring(0, icon.lastIndexOf(".")) : icon;
        }
    }

    public String getIcon() {
        String path = "";
        if (icon != null && !icon.equals("")) {
            // Turns the stored name into a resource-style name: "home-icon" becomes
            // "home_icon_2x".
            path = icon.replaceAll("-", "_");
            path = path + "_2x";
            return path;
        }
        return path;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBanner() {
        String path = "";
        if (banner != null && !banner.equals("")) {
            // Swaps dashes for underscores and removes every dot followed by three word
            // characters, so "top-banner.png" becomes "top_banner".
            path = banner.replaceAll("-", "_").replaceAll("\\.\\w{3}", "");
        }
        return path;
    }
}
