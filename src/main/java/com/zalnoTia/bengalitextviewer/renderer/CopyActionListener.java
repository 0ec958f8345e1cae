/*
 * Runs as a background service that watches the clipboard and, when copied text contains Bengali
 * characters, shows a floating popup over other apps with the text drawn in a bundled Bengali
 * font. onCreate inflates the popup views once. onStartCommand loads the font and registers the
 * clipboard listener. onPrimaryClipChanged checks each new clip and calls showBengaliText, which
 * attaches the popup to the window manager, loads a banner ad and wires the close, expand and
 * share buttons. The flags isShown and isTextCopied, shared by these methods and remove(), keep a
 * single popup on screen until it is dismissed.
 */
package com.zalnoTia.bengalitextviewer.renderer;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnoTia.bengalitextviewer.BengaliViewer;
import com.zalnoTia.bengalitextviewer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CopyActionListener extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

    ClipboardManager clipBoard;

    WindowManager windowManager;

    RelativeLayout messageBox;

    /**
     * True from showBengaliText() until remove(), so messageBox is never added to the window
     * manager twice.
     */
    Boolean isShown = false;

    Boolean isTextCopied = false;

    TextView message;

    TextView expandedMessage;

    ClipData.Item item;

    String copyText;

    private RelativeLayout collapseLayout;

    private RelativeLayout expandedLayout;

    private ImageView imageView;

    private ImageView shareImageView;

    private RelativeLayout adsLayout;

    private AdView adView;

    private Boolean adsShowing = true;

    private Boolean isExpanded = false;

    Typeface typeface;

    ActivityManager manager;

    @Override
    public void onCreate() {
        manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Builds the popup views once per service instance; every later showBengaliText() reuses
        // these same views.
        initialize();
    }


    public Typeface bengaliFontTypeFace() {
        // Reads the font file from the app's assets on each call, and onStartCommand calls it on
        // every start command.
        return Typeface.createFromAsset(getApplicationContext().getAssets(), "Lohit-Bengali.ttf");
    }


    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        System.out.println("in onstart");
        typeface = bengaliFontTypeFace();
        clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Removing before adding keeps exactly one registration when the service gets repeated
        // start commands, such as from CopyActionReceiver or onDestroy().
        clipBoard.removePrimaryClipChangedListener(this);
        clipBoard.addPrimaryClipChangedListener(this);
        // START_STICKY asks the system to recreate the service after it kills it, so clipboard
        // watching resumes.
        return START_STICKY;
    }


    @Override
    @Nullable
    public IBinder onBind(final Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public void onPrimaryClipChanged() {


        // isTextCopied stays true from a Bengali copy until remove() clears it, so later copies
        // are ignored while the popup is up.
        if (!isTextCopied) {
            copyText = "";
            // getPrimaryClip() is null when the clipboard is cleared; item stays null and nothing shows.
            final ClipData clip = clipBoard.getPrimaryClip();
            item = clip == null ? null : clip.getItemAt(0);
            if (item != null) {
                try {
                    // getText() returns null for clips that are not text, such as URIs or intents;
                    // the NullPointerException is caught, copyText stays empty, and
                    // isContentBengali("") returns false.
                    copyText = (item.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, "Hello" clears isTextCopied and shows nothing, while "আমি" sets it
                // and opens the popup.
                if (isContentBengali(copyText)) {
                    isTextCopied = true;
                    if (!isShown) {
                        showBengaliText();
                    }
                } else {
                    isTextCopied = false;
                }
            }
        }
    }

    private void showBengaliText() {
        isShown = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        WindowManager.LayoutParams converterBox;
        // TYPE_SYSTEM_ALERT is used up to API 17 and TYPE_TOAST after it. From API 25 the system
        // removes toast windows after a few seconds, so once drawing over other apps is allowed
        // the box is an overlay (TYPE_APPLICATION_OVERLAY from API 26). FLAG_NOT_FOCUSABLE lets
        // touches outside the box reach the app underneath.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            converterBox = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && Settings.canDrawOverlays(this)) {
            converterBox = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            converterBox = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        converterBox.gravity = Gravity.TOP | Gravity.LEFT;

        windowManager.addView(messageBox, converterBox);
        Animation a = loadAnimation();
        messageBox.setVisibility(View.VISIBLE);
        messageBox.startAnimation(a);
        loadAds();
        message.setTypeface(typeface);
        expandedMessage.setTypeface(typeface);
        // Both text views get 40 percent of BengaliViewer.height; for example, a height of 1000
        // gives 400.
        expandedMessage.getLayoutParams().height = (int) (BengaliViewer.height * 0.4);
        message.getLayoutParams().height = (int) (BengaliViewer.height * 0.4);
        showcollapsed();
        messageBox.invalidate();
        // Posting defers the check until after layout, because getLineCount() returns 0 before the
        // text is laid out; with more than 9 lines the expand arrow stays visible.
        message.post(new Runnable() {
            @Override
            public void run() {
                message.scrollTo(0, 1);
                if (message.getLineCount() <= 9) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The close button detaches the popup and clears both flags through remove().
        messageBox.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                remove();
            }
        });

        messageBox.findViewById(R.id.goImageView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Tapping the arrow swaps between the collapsed and expanded layouts and flips
                // isExpanded each time.
                if (isExpanded) {
                    showcollapsed();
                    isExpanded = false;
                } else {
                    showExpandedMessage();
                    isExpanded = true;
                }
            }
        });

        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes as soon as the share chooser is launched.
                shareApp();
                remove();
            }
        });
    }


    private void shareApp() {
        // The shared text is the share_link string followed directly by this app's package name.
        final String shareBody = getResources().getString(R.string.share_link) + getPackageName();
        final String appName = getResources().getString(R.string.app_name);
        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appName);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        Intent chooser = Intent.createChooser(sharingIntent, "Share via");
        // A service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }


    private void initialize() {
        final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is given because messageBox becomes the root of its own window when it is
        // added in showBengaliText().
        messageBox = (RelativeLayout) inflater.inflate(R.layout.pop_up, null);

        collapseLayout = messageBox.findViewById(R.id.msgRelativeLayout);
        expandedLayout = messageBox.findViewById(R.id.expandedmsgRelativeLayout);
        adsLayout = messageBox.findViewById(R.id.AddBanner);
        message = messageBox.findViewById(R.id.EditText01);
        expandedMessage = messageBox.findViewById(R.id.EditText02);
        imageView = messageBox.findViewById(R.id.img);
        shareImageView = messageBox.findViewById(R.id.share);
        adView = messageBox.findViewById(R.id.adView);

        message.setTypeface(typeface);
        expandedMessage.setTypeface(typeface);

        // Only the collapsed view gets a scrolling movement method, so long text can be scrolled
        // inside its fixed height.
        message.setMovementMethod(new ScrollingMovementMethod());
    }


    private void showcollapsed() {
        // The down arrow marks the collapsed state, and the up arrow in showExpandedMessage marks
        // the expanded one.
        imageView.setImageResource(R.drawable.dwn);
        expandedLayout.setVisibility(View.GONE);
        collapseLayout.setVisibility(View.VISIBLE);
        message.setText(copyText);
    }


    private void showExpandedMessage() {
        imageView.setImageResource(R.drawable.ic_up);
        expandedLayout.setVisibility(View.VISIBLE);
        collapseLayout.setVisibility(View.GONE);
        // The text is set on each switch, so the visible view always shows the latest copyText.
        expandedMessage.setText(copyText);

    }


    private Animation loadAnimation() {
        final Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_in);
        // A duration of 3000 ms overrides any duration set in the anim_in resource.
        a.setDuration(3000);
        return a;
    }


    private void loadAds() {
        if (check_internet(CopyActionListener.this) && adsShowing) {
            // INVISIBLE keeps the banner's space reserved while the ad loads, and onAdLoaded then
            // reveals it.
            adsLayout.setVisibility(View.INVISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adsLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adsLayout.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // GONE drops the banner's space entirely when there is no connection or adsShowing is
            // false.
            adsLayout.setVisibility(View.GONE);
        }
    }


    private void remove() {
        isShown = false;
        // Clearing both flags lets the next Bengali copy open the popup again.
        isTextCopied = false;
        messageBox.startAnimation(AnimationUtils.loadAnimation(CopyActionListener.this, R.anim.anim_out));
        messageBox.setVisibility(View.GONE);
        // Needs windowManager from showBengaliText(); only called from the popup's buttons or from
        // onDestroy() while isShown, so the box is attached.
        windowManager.removeViewImmediate(messageBox);

    }


    // Looks for a Bengali character among the first 51 characters only
    private boolean isContentBengali(final String copyText) {
        final int length = copyText.length();
        // The length check keeps charAt in bounds: strings of 51 or more characters check indexes
        // 0 to 50, and shorter ones check every index, so a 10-character string checks indexes 0
        // to 9.
        if (length > 50) {
            for (int i = 0; i <= 50; i++) {
                if (copyText.length() >= i && Character.UnicodeBlock.BENGALI == Character.UnicodeBlock.of(copyText.charAt(i))) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < length; i++) {
                if (Character.UnicodeBlock.BENGALI == Character.UnicodeBlock.of(copyText.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public Boolean check_internet(final Context cxt) {
        // Delegates the connectivity check to CheckConnection with the given context.
        return CheckConnection.isConnectingToInternet(cxt);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the listener and the popup; the restarted service adds its own.
        clipBoard.removePrimaryClipChangedListener(this);
        if (isShown) {
            remove();
        }
        // Starting the service again from onDestroy keeps a listener running after this instance
        // is destroyed.
        startService(new Intent(getApplicationContext(), CopyActionListener.class));
    }
}
