/*
 * Controls a WebView's text zoom through pinch gestures, double taps and zoom buttons, and holds
 * static helpers that expand resource placeholders in strings. textZoom is the percentage given to
 * WebSettings, and scaleFactor tracks it times ten so pinch steps can build up in amounts finer
 * than a whole percent. setTextZoom keeps the two values in step, while onScale derives textZoom
 * from scaleFactor. webView, webSettings and both detectors are public fields that must be set
 * before any gesture or button reaches this object, because they are used without null checks.
 * formatResourceTemplate and getFormattedString call each other to expand nested string
 * placeholders.
 */
package app.darkmode;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebSettings;
import android.webkit.WebView;

import it.zenreno.darkmodeqs.R;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebZoomController implements ScaleGestureDetector.OnScaleGestureListener {

    public WebView webView;
    public WebSettings webSettings;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public final String backgroundColor = "";
    public final boolean zoomEnabled = true;
    public final boolean adjustWidth = true;

    /**
     * Text zoom in percent, as passed to WebSettings.setTextZoom.
     */
    public int textZoom = 100;
    /**
     * The value that a double tap restores.
     */
    public int defaultTextZoom = 100;
    /**
     * Starts at 1000, in line with the initial text zoom of 100.
     */
    public float scaleFactor = 1000f;

    /**
     * Only args[0] serves as format arguments for getString. The other arrays go on to
     * formatResourceTemplate, which expands placeholders in the result and can pass those arrays
     * further into nested string placeholders.
     */
    public static String getFormattedString(Context context, int resourceIndex, Object[]... args) {
        String localizedString; if (args.length == 0) localizedString = (context.getString(resourceIndex)); else
        localizedString = (context.getString(resourceIndex, args[0]));

        if (args.length <= 1) {return formatResourceTemplate(context, localizedString);}
        else {return formatResourceTemplate(context, localizedString, Arrays.copyOfRange(args, 1, args.length));}
    }

    // Replaces "{@type/name...}" placeholders with the referenced string, color, array item or dimension.
    public static String formatResourceTemplate(Context context, String text, Object[]... args) {
        String stringCompleted = text;
        // Matches "{@" up to the next "}", for example "{@color/accent.1}".
        final Pattern templatePattern = (Pattern.compile("\\{@[^\\}]*\\}"));
        final Matcher m = templatePattern.matcher(text);

        // Matching runs over the original text while replacements go into stringCompleted, so
        // inserted values are never scanned again. replace also swaps every copy of the same
        // placeholder at once.
        while (m.find()) {
            final String matched = m.group(0);
            String type = null;
            String token = null;

            // Removing the braces leaves for example "@color/accent.1", and the type is the
            // lower-cased text between "@" and the first "/". A placeholder without "/" makes
            // substring throw.
            if (matched != null) {token = matched.replace("{", "").replace("}","");}
            if (token != null) {type = token.substring(1, token.indexOf("/")).toLowerCase(); }
            if (type != null) {
                switch (type) {
                    case "array":
                        int separator = token.indexOf(".");
                        // Array placeholders need a ".index" suffix, and without a dot the
                        // placeholder stays in the text.
                        if (separator == -1) break;

                        // The name still carries its type, as in "array/items", which
                        // getIdentifier accepts, so "@array/items.2" takes item 2 of the array
                        // items.
                        final String fileName = token.substring(1, separator);     //discard '@'
                        final String arrayIndex = token.substring(separator + 1); //discard the dot
                        if (arrayIndex.length() > 0) {
                            final int resID = context.getResources().getIdentifier(fileName, type, context.getPackageName());  //@array/
                            if (resID != 0) {
                                final String[] stringArray = context.getResources().getStringArray(resID);
                                // A non-numeric index throws NumberFormatException. An index past
                                // the end leaves the placeholder in place, and a negative index
                                // throws.
                                final int index = Integer.parseInt(arrayIndex);

                                if (index < stringArray.length)
                                    stringCompleted = stringCompleted.replace(matched, stringArray[index]);
                            }
                        }
                        break;
                    case "color":
                        separator = token.indexOf(".");
                        String color = "";

                        if (separator != -1) {
                            final String objectName = token.substring(1, separator);    //discard '@'
                            final String objectVal = token.substring(separator + 1);   //discard the dot
                            final int identifier = context.getResources().getIdentifier(objectName, type, context.getPackageName());

                            if (identifier != 0) {

                                String result = context.getString(identifier);
                                // The suffix ".1" drops the alpha pair from a nine-character
                                // value, so "#80FF0000" becomes "#FF0000". Any other suffix or
                                // length keeps the value as it is.
                                if (objectVal.equalsIgnoreCase("1") && result.length() == 9)// #AARRGGBB -> #RRGGBB
                                    color = result.substring(0, 1) + result.substring(3);

                                else
                                    color = result;
                            }
                        } else { //single getString request

                            // Without a dot, the whole token is used as the resource name.
                            final int identifier = context.getResources().getIdentifier(token, type, context.getPackageName());
                            if (identifier != 0) {
                                color = context.getString(identifier);
                            }
                        }
                        // Unlike the other types, an unresolved color still replaces the
                        // placeholder, with an empty string.
                        stringCompleted = stringCompleted.replace(matched, color);
                        break;
                    case "dimen":
                        separator = token.indexOf(".");

                        if (separator != -1) {
                            String objectName = token.substring(1, separator);    //discard '@'
                            String objectVal = token.substring(separator + 1);   //discard the dot
                            final int identifier = context.getResources().getIdentifier(objectName, type, context.getPackageName());
                            // With a suffix, only ".1" is resolved, and the dimension's value as
                            // read by getString replaces the placeholder.
                            if (identifier != 0 && objectVal.equalsIgnoreCase("1")) {
                                String dimen = context.getString(identifier);
                                stringCompleted = stringCompleted.replace(matched, dimen);
                            }
                        } else { //single getString request
                            final int identifier = context.getResources().getIdentifier(token, type, context.getPackageName());
                            if (identifier != 0) {
                                final String objectVal = context.getString(identifier);
                                if (objectVal.toLowerCase().contains("dip") || objectVal.toLowerCase().contains("dp") || objectVal.toLowerCase().contains("sp")) {
                                    // Values containing dp, dip or sp lose all their letters and
                                    // are scaled by display density and rounded, so "16dp" at
                                    // density 2.75 gives 16 × 2.75 + 0.5 = 44.5, which is cast to
                                    // "44px". sp is scaled by density as well.
                                    final float fPixels = Float.parseFloat(objectVal.toLowerCase().replaceAll("([a-z])", ""));
                                    final float density = context.getResources().getDisplayMetrics().density;
                                    final int iPixels = (int) (fPixels * density + 0.5f);
                                    stringCompleted = stringCompleted.replace(matched, iPixels + "px");
                                } else if (objectVal.toLowerCase().contains("%")) {
                                    // Percent values are cut to a whole number, so "12.5%" becomes
                                    // "12%". Values with other units leave the placeholder
                                    // unchanged.
                                    final int iPixels = (int) (Float.parseFloat(objectVal.toLowerCase().replaceAll("%", "")));
                                    stringCompleted = stringCompleted.replace(matched, iPixels + "%");
                                }
                            }
                        }
                        break;
                    case "style":
                        separator = token.indexOf("#");

                        if (separator != -1) {
                            final String styleName = token.substring(1, separator);
                            final String attrName = token.substring(separator + 1);
                            if (attrName.length() > 0) {
                                final int identifier = context.getResources().getIdentifier(styleName, type, context.getPackageName());  //"@style/"
                                if (identifier != 0) {

                                    TypedValue typedValue = new TypedValue();
                                    Resources.Theme theme = context.getTheme();
                                    theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);

                                    final TypedArray typedArray = context.obtainStyledAttributes(identifier, new int[]{android.R.attr.background});
                                    typedArray.recycle();
                                }
                            }
                        }
                        break;
                    case "string":
                        // The looked-up string is expanded again, with args[0] as its format
                        // arguments, so any placeholders inside it are resolved too.
                        final int resId = context.getResources().getIdentifier(token, type, context.getPackageName());
                        if (resId != 0) {
                            String formatted;
                            if (args.length > 0) {
                                formatted = getFormattedString(context, resId, args);
                            } else formatted = getFormattedString(context, resId);
                            stringCompleted = stringCompleted.replace(matched, formatted);
                        }
                        break;
                }
            }
        }
        return stringCompleted;
    }


    public static void setTextZoom(WebZoomController zoomController, int textZoom) {
        zoomController.textZoom = textZoom;
        // scaleFactor stays at ten times textZoom, so 100 gives 1000 and the next pinch starts
        // from the current zoom.
        zoomController.scaleFactor = textZoom / 0.1f;

        zoomController.webSettings.setTextZoom(textZoom);
        zoomController.webView.computeScroll();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale for this gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Each event multiplies in the span ratio since the previous event, so the product follows
        // the whole pinch.
        scaleFactor *= detector.getScaleFactor();

        // Don't let the object get too small or too large.
        int MIN_TEXT_ZOOM = 350, MAX_TEXT_ZOOM = 3050;
        // Clamping scaleFactor to 350 to 3050 keeps pinch-driven textZoom between 35 and 305
        // percent.
        scaleFactor = Math.max(MIN_TEXT_ZOOM, Math.min(scaleFactor, MAX_TEXT_ZOOM));

        // For example, scaleFactor 1000 and a pinch ratio of 1.2 give 1200, which is text zoom
        // 120.
        textZoom = (int)(scaleFactor * 0.1f);
        webSettings.setTextZoom(textZoom);

        return true;
    }

    /**
     * Inner listener tied to its enclosing controller, so a double tap resets that controller's
     * text zoom through setTextZoom and keeps scaleFactor in step.
     */
    public class DoubleTapZoomListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            WebZoomController.setTextZoom(WebZoomController.this, defaultTextZoom);
            return true;
        }
    }
}
