package com.caldara.tapwrench.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/** An embedded player: an iframe or object with its content, or an embed. */
	private static final Pattern EMBED = Pattern.compile(
			"<iframe\\b[^>]*>.*?</iframe\\s*>|<object\\b[^>]*>.*?</object\\s*>|<embed\\b[^>]*>(\\s*</embed\\s*>)?",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** A YouTube player address; group 1 is the video id. */
	private static final Pattern YOUTUBE_VIDEO = Pattern.compile(
			"(?:youtube\\.com/(?:embed|v)/|youtu\\.be/)([\\w-]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Replaces each embedded YouTube player with a link to its video whose text is linkText. Other
	 * embeds and all else stay as they are.
	 */
	public static String replaceYouTubeEmbeds(String html, String linkText) {
		Matcher embed = EMBED.matcher(html);
		StringBuffer result = new StringBuffer();
		while (embed.find()) {
			Matcher video = YOUTUBE_VIDEO.matcher(embed.group());
			String replacement = video.find()
					? String.format("<a href=\"http://www.youtube.com/watch?v=%s\">%s</a>", video.group(1), linkText)
					: embed.group();
			embed.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		embed.appendTail(result);
		return result.toString();
	}
}
