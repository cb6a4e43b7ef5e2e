package p.haeg.ads;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtils {

    @NonNull
    public static Set<String> parseHtmlText(@Nullable String xmlString) throws XmlPullParserException, IOException {
        Set<String> texts = new HashSet<>();

        if (TextUtils.isEmpty(xmlString)) {
            return texts; // Return empty set for null or empty input
        }

        // Create XmlPullParser instance
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();

        // Set input string
        parser.setInput(new StringReader(xmlString));

        // Parse XML
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.TEXT) {
                String text = parser.getText().trim();
                // Whitespace-only nodes between tags are skipped. Being a set, repeated texts are
                // kept once.
                if (text.length() > 0) {
                    texts.add(Html.fromHtml(text).toString());
                }
            }
            eventType = parser.next();
        }

        return texts;
    }

    @Nullable
    public static String extractAdContent(@Nullable String xmlString) {
        if (TextUtils.isEmpty(xmlString)) {
            return xmlString; // Return the input string itself for null or empty input
        }

        String adContent = xmlString;
        adContent = sliceBetween(adContent, "<![CDATA[", "]]&gt;");
        adContent = sliceBetween(adContent, "<tns:Ad>", "</tns:Ad>");
        return adContent;
    }

    /**
     * Slices content between two start and end strings, and logs an error if the entire string ends before
     * the second string is found.
     *
     * @param contentIn needs to check not null
     * @param first     string to start slice from
     * @param second    string to end slice at
     * @return returns the slice without the original start or end strings
     */
    @NonNull
    public static String sliceBetween(@NonNull String contentIn, @NonNull String first, @NonNull String second) {
        // The input is trimmed before the start-marker check, so leading whitespace does not stop
        // a match. The trimmed string is returned even when no marker is found.
        String content = contentIn.trim();

        if (content.length() > 0) {

            if (content.startsWith(first)) {
                content = content.substring(first.length());
                int lastIdx = content.indexOf(second);

                // When the end marker is missing, the content keeps everything after the start
                // marker and the miss is logged.
                if (lastIdx == -1 || lastIdx > content.length()) {
                    Logger2.log("Slice - Didn't find: " + second, true);
                } else {
                    content = content.substring(0, lastIdx);
                }
            }
        }
        return content;
    }
}
