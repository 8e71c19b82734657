/*
 * Shows a menu screen whose rows rate the app, share its store link, send feedback by email, open
 * a developer store page and a privacy policy, and, from API 23, open this app's system settings.
 * onCreate binds the rows and hides the settings row and its text below API 23. Each row's
 * listener calls one helper inside a try/catch that prints any exception. Store links are built
 * from getPackageName(). The rate dialog is a fresh Dialog that cannot be cancelled, kept in
 * rateDialog so onDestroy can dismiss it.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MnA extends Activity {
    //Attributes...
    ImageView backButton;
    /**
     * Rows of the menu layout. settingsLayout and textLayout are visible only from API 23, where
     * openAppSettings does something.
     */
    LinearLayout rateLayout, shareLayout, feedbackLayout, moreAppsLayout, privacyLayout, settingsLayout, textLayout;
    private Dialog rateDialog;

    /**
     * Called when the activity is first created...
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default uncaught exception handler with a CrashHandler bound to this
        // activity, as MA does.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.am);

        //components...
        backButton = findViewById(R.id.ivB);
        rateLayout = findViewById(R.id.llmr);
        shareLayout = findViewById(R.id.llms);
        feedbackLayout = findViewById(R.id.llmf);
        moreAppsLayout = findViewById(R.id.llmm);
        privacyLayout = findViewById(R.id.llpp);
        settingsLayout = findViewById(R.id.llset);
        textLayout = findViewById(R.id.lltxt);


        //showing settings option filter...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
        } else {
            settingsLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
        }


        //Click listener...
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // onBackPressed already sets the reverse transition, so this call sets the
                    // same pair again.
                    onBackPressed();
                    overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showRateDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    shareApp();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendFeedback();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        moreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openDeveloperPage();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openPrivacyPolicy();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openAppSettings();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }


    /**
     * Builds a SENDTO intent with a fixed recipient, a subject naming the app, and a placeholder
     * body. With no mail app, the inner catch shows a toast. The outer catch covers only
     * NullPointerException, so any other failure reaches the row listener's catch.
     */
    private void sendFeedback() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // SENDTO with mailto: data reaches mail apps; the address is carried in EXTRA_EMAIL.
            // The chooser lets the user pick among the apps offered.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from " + getString(R.string.app_name) + " App");
            intent.putExtra(Intent.EXTRA_TEXT, "Please write here.....");
            try {
                startActivity(Intent.createChooser(intent, "Send email..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MnA.this, "There are no Email clients installed.", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only ActivityNotFoundException is caught, which happens when no app can open the link. Other
     * exceptions propagate to the row listener's catch.
     */
    private void openDeveloperPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same handling as openDeveloperPage: only a missing viewer is caught here.
     */
    private void openPrivacyPolicy() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/p/privacy.html")));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same store link as MA.rateApp and is reached from the rate dialog's Rate button.
     */
    private void openAppInStore() {
        try {
            String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shares plain text made of the app name and its store link, and the chooser lets the user
     * pick the target app.
     */
    private void shareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " App\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(intent, "Please, share this to friends..."));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Repeats the API 23 check that already hides the row, so a call on an older version does
     * nothing.
     */
    private void openAppSettings() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setData(Uri.parse("package:" + getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(i);
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Same dialog as in MA but without banner handling. Each call puts a new Dialog in rateDialog,
     * and neither back nor a touch outside closes it.
     */
    private void showRateDialog() {
        //Dialog...
        rateDialog = new Dialog(MnA.this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dlg_rate);
        rateDialog.setTitle("");
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.setCancelable(false);
        rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateDialog.show();

        //Components...
        Button later = rateDialog.findViewById(R.id.btnlater);
        Button rate = rateDialog.findViewById(R.id.btnratenow);

        //Click listener...
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    rateDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    rateDialog.dismiss();
                    openAppInStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The transition is set after super, so it applies to this activity's finish.
        super.onBackPressed();
        overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dismissed here so a rate dialog still open when the activity ends does not outlive it.
        if (rateDialog != null) rateDialog.dismiss();
        super.onDestroy();
    }

}
