/*
 * Plays a Lottie tutorial animation inside a given view and recolors its named layers with app
 * color resources. The captioned variant also steps caption texts below the animation on timers.
 * initAnim loads the asset, attaches a playback listener through handleAnimation, sets a joined
 * accessibility description, copies the caption delays for that asset into shared static fields,
 * and then starts playback and applies the color filters. When playback starts, the listener shows
 * the captions: six for the barcode asset and three for the others, each change posted to a
 * Handler with a fade animation. When playback ends, the replay button appears, and tapping it
 * clears the caption and plays again, which runs the start listener once more.
 */
package com.ibm.ish.documentscansdk.animations;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.documentsdkconfig.DocumentScanSDKStrings;
import com.ibm.ish.documentscansdk.utils.StringUtils;

public class AnimationHandler {

    /**
     * Delays after playback start at which captions 2 to 6 appear. They are static, so every view
     * shares them, and decideDescriptionAppearance rewrites them. Only the barcode asset sets
     * captions 4 to 6; otherwise those keep earlier values, or zero if never set.
     */
    private static long textDelayInMs_2;
    private static long textDelayInMs_3;
    private static long textDelayInMs_4;
    private static long textDelayInMs_5;
    private static long textDelayInMs_6;

    /**
     * Captioned setup: the view must contain animation, animation_description_text and
     * replay_button. The listener and the delays are both set before playAnimation, because the
     * start callback schedules captions from the current delay fields.
     */
    public static void initAnim(Activity activity, View view, String animationJSONName,
                                String descriptionText1, String descriptionText2,
                                String descriptionText3, String descriptionText4,
                                String descriptionText5, String descriptionText6) {
        final LottieAnimationView animationView = view.findViewById(R.id.animation);
        animationView.setAnimation(animationJSONName);
        final TextView animDescriptionView = view.findViewById(R.id.animation_description_text);
        final FrameLayout replayBtn = view.findViewById(R.id.replay_button);
        replayBtn.setContentDescription(DocumentScanSDKStrings.getFotoReplayButtonContentDescription(activity.getBaseContext()));
        handleAnimation(activity, animationView, animationJSONName, animDescriptionView, replayBtn,
                descriptionText1, descriptionText2, descriptionText3, descriptionText4, descriptionText5, descriptionText6);
        // Set once here and not reset on replay, so for the photo assets this description holds
        // for every run.
        animDescriptionView.setContentDescription(buildStringDescription(descriptionText1, descriptionText2, descriptionText3, descriptionText4,
                descriptionText5, descriptionText6));
        decideDescriptionAppearance(animationJSONName);
        animationView.playAnimation();
        brandTheAnimation(activity, animationView);
    }

    /**
     * Caption-free variant: no listener is attached, so the view stays unclickable and no replay
     * button ever appears. It still overwrites the shared delay fields.
     */
    public static void initAnim(Activity activity, View view, String animationJSONName) {
        final LottieAnimationView animationView = view.findViewById(R.id.animation);
        animationView.setAnimation(animationJSONName);
        animationView.setClickable(false);
        decideDescriptionAppearance(animationJSONName);
        animationView.playAnimation();
        brandTheAnimation(activity, animationView);
    }

    /**
     * Joins the non-empty texts with ", " so screen readers get every caption at once. Null and
     * empty entries are skipped, and a separator goes only between the entries that are kept.
     * Example: "a", "b", "c" gives "a, b, c".
     */
    private static String buildStringDescription(String... descriptions) {
        // Only reachable when the varargs array itself is passed as null; that gives an empty
        // description.
        if (descriptions == null) return "";
        StringBuilder stringDescription = new StringBuilder();
        for (int i = 0; i < descriptions.length; i++) {
            final String currentDescription = descriptions[i];
            if (!StringUtils.isNullOrEmpty(currentDescription)) {
                if (stringDescription.length() > 0) {
                    stringDescription.append(", ");
                }
                stringDescription.append(currentDescription);
            }
        }
        return stringDescription.toString();
    }

    /**
     * Exact, case-sensitive match on the asset name. A null name throws NullPointerException at
     * the switch, and an unmatched name leaves all five fields as they were.
     */
    private static void decideDescriptionAppearance(String jsonName) {
        switch (jsonName) {
            case "animationTakePicture.json":
                textDelayInMs_2 = 4000;
                textDelayInMs_3 = 8000;
                break;
            case "animationPictureCheckQuality.json":
                textDelayInMs_2 = 3000;
                textDelayInMs_3 = 8000;
                break;
            case "animationDetectDocument.json":
                textDelayInMs_2 = 6000;
                textDelayInMs_3 = 13000;
                break;
            // Example: captions change at 3, 7, 11, 13 and 18 seconds after playback starts.
            case "animationScanBarcode.json":
                textDelayInMs_2 = 3000;
                textDelayInMs_3 = 7000;
                textDelayInMs_4 = 11000;
                textDelayInMs_5 = 13000;
                textDelayInMs_6 = 18000;
                break;
            default:
                break;
        }
    }

    /**
     * The listener fires on every play, including replays, so the captions are rescheduled each
     * time the animation restarts.
     */
    private static void handleAnimation(final Activity activity, final LottieAnimationView animationView,
                                        final String animationJSONName,
                                        final TextView animDescriptionView, final FrameLayout replayBtn,
                                        final String descriptionText1, final String descriptionText2,
                                        final String descriptionText3, final String descriptionText4,
                                        final String descriptionText5, final String descriptionText6) {

        final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Blocks taps during playback; onAnimationEnd makes the view clickable again.
                animationView.setClickable(false);
                // The asset name alone selects the six-caption path. It also centers the replay
                // button with zero margins before it is shown.
                if (animationJSONName.equals("animationScanBarcode.json")) {
                    final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    layoutParams.setMargins(0, 0, 0, 0);
                    replayBtn.setLayoutParams(layoutParams);
                    setAnimDescriptionTextsBarcode(activity, animDescriptionView, descriptionText1, descriptionText2, descriptionText3, descriptionText4, descriptionText5, descriptionText6);
                } else {
                    setAnimDescriptionTextsFoto(activity, animDescriptionView, descriptionText1, descriptionText2, descriptionText3);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Playback ended normally, so the replay button is offered.
                animationView.setClickable(true);
                replayBtnController(activity, animationView, replayBtn, animDescriptionView);
            }

            // Cancel and repeat need no handling here; only start and end drive captions and
            // replay.
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        animationView.addAnimatorListener(animatorListener);
    }

    private static void setAnimDescriptionTextsBarcode(final Activity activity, final TextView animDescriptionView,
                                                       final String descriptionText1, final String descriptionText2,
                                                       final String descriptionText3, final String descriptionText4,
                                                       final String descriptionText5, final String descriptionText6) {
        // The no-argument Handler uses the calling thread's Looper, so the posted caption changes
        // run on that thread.
        final android.os.Handler handler = new android.os.Handler();
        animDescriptionView.setVisibility(View.VISIBLE);
        final Animation animationDescription = AnimationUtils.loadAnimation(activity, R.anim.anim_fade);
        // Joined with separators, skipping empty texts. For the barcode path it replaces the description
        // set in initAnim, so the view announces all six texts while the visible text changes over
        // time.
        String stringDescription = buildStringDescription(descriptionText1, descriptionText2, descriptionText3, descriptionText4, descriptionText5, descriptionText6);
        // The first caption shows at once and the rest follow on timers.
        animDescriptionView.setText(descriptionText1);
        animDescriptionView.setContentDescription(stringDescription);
        animDescriptionView.startAnimation(animationDescription);
        // Each delay counts from this call, not from the previous caption. For the barcode asset,
        // caption 3 comes at 7000 ms, which is 4 s after caption 2 at 3000 ms.
        handler.postDelayed(() -> {
            animDescriptionView.setText(descriptionText2);
            animDescriptionView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade));
        }, textDelayInMs_2);
        handler.postDelayed(() -> {
            animDescriptionView.setText(descriptionText3);
            animDescriptionView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade));
        }, textDelayInMs_3);
        handler.postDelayed(() -> {
            animDescriptionView.setText(descriptionText4);
            animDescriptionView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade));
        }, textDelayInMs_4);
        handler.postDelayed(() -> {
            animDescriptionView.setText(descriptionText5);
            animDescriptionView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade));
        }, textDelayInMs_5);
        // The final caption uses anim_fade_in rather than anim_fade.
        handler.postDelayed(() -> {
            animDescriptionView.setText(descriptionText6);
            animDescriptionView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in));
        }, textDelayInMs_6);
    }

    /**
     * Photo path: three captions timed by textDelayInMs_2 and textDelayInMs_3. The content
     * description is left as initAnim set it.
     */
    private static void setAnimDescriptionTextsFoto(final Activity activity, final TextView animDescriptionView,
                                                    final String descriptionText1, final String descriptionText2,
                                                    final String descriptionText3) {
        final android.os.Handler handler = new android.os.Handler();
        animDescriptionView.setVisibility(View.VISIBLE);
        final Animation animationDescription = AnimationUtils.loadAnimation(activity, R.anim.anim_fade);
        animDescriptionView.setText(descriptionText1);
        animDescriptionView.startAnimation(animationDescription);
        handler.postDelayed(() -> {
            animDescriptionView.setText(descriptionText2);
            animDescriptionView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade));
        }, textDelayInMs_2);
        handler.postDelayed(() -> {
            animDescriptionView.setText(descriptionText3);
            // As in the barcode path, the last caption uses anim_fade_in.
            animDescriptionView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in));
        }, textDelayInMs_3);
    }

    /**
     * Runs at every playback end and sets a new click listener each time, replacing the one from
     * the previous run.
     */
    private static void replayBtnController(final Activity activity, final LottieAnimationView animationView,
                                            final FrameLayout replayBtn, final TextView animDescriptionView) {
        replayBtn.setVisibility(View.VISIBLE);
        final Animation animationZoomInOut = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        replayBtn.startAnimation(animationZoomInOut);

        replayBtn.setOnClickListener(v -> {
            // Stops the zoom animation before hiding, and empties the caption so no stale text
            // stays until the start listener sets caption 1.
            replayBtn.clearAnimation();
            replayBtn.setVisibility(View.GONE);
            animDescriptionView.setText("");
            // Announces the caption view to accessibility services before playback restarts.
            animDescriptionView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            animationView.clearFocus();
            // Restarting triggers onAnimationStart again, which hides nothing but reschedules all
            // captions.
            animationView.playAnimation();
        });
    }

    /**
     * Builds color filters from resources and binds them to named layers. SRC_ATOP keeps each
     * layer's shape and alpha but replaces its color.
     */
    private static void brandTheAnimation(final Activity activity, LottieAnimationView animationView) {
        final PorterDuffColorFilter generalColor = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, R.color.general_animation_color),
                PorterDuff.Mode.SRC_ATOP
        );
        // Shared by the photo frame and barcode frame layers.
        final PorterDuffColorFilter photoBarCodeColor = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, R.color.animation_frame_photo_barcode_color),
                PorterDuff.Mode.SRC_ATOP
        );

        final PorterDuffColorFilter detectionColor = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, R.color.animation_2_frame_detection_color),
                PorterDuff.Mode.SRC_ATOP
        );

        final PorterDuffColorFilter infoBarColor = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, R.color.animation_scan_infobar_color),
                PorterDuff.Mode.SRC_ATOP
        );
        final PorterDuffColorFilter okBgColor = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, R.color.animation_scan_ok_check_bg_color),
                PorterDuff.Mode.SRC_ATOP
        );
        final PorterDuffColorFilter okCheckColor = new PorterDuffColorFilter(
                ContextCompat.getColor(activity, R.color.animation_scan_ok_check_color),
                PorterDuff.Mode.SRC_ATOP
        );

        // Recolor the branded layers of the animation
        animationView.addValueCallback(new KeyPath("brand_frame_photo", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(photoBarCodeColor));
        // The action bar and navbar layers share the general color. A key path with "**" matches
        // the layer and all its children, and a name absent from the loaded asset changes nothing.
        animationView.addValueCallback(new KeyPath("brand_action_bar", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(generalColor));
        animationView.addValueCallback(new KeyPath("brand_navbar", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(generalColor));
        animationView.addValueCallback(new KeyPath("brand_frame_detection", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(detectionColor));
        animationView.addValueCallback(new KeyPath("brand_frame_barcode", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(photoBarCodeColor));
        animationView.addValueCallback(new KeyPath("brand_info_bar", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(infoBarColor));
        animationView.addValueCallback(new KeyPath("brand_scan_ok_bg", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(okBgColor));
        animationView.addValueCallback(new KeyPath("brand_scan_ok_check", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(okCheckColor));
        // Leaves the animation fully opaque after branding.
        animationView.setAlpha((float) 1);
    }
}
