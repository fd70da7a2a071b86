/*
 * Settings screen with two three-way size choices and a translation checkbox. On open it checks
 * the buttons that match three static fields, and when Back is pressed it writes the choices back
 * to those fields and returns to Main. A text view also opens an email app addressed to the
 * developer, with the package name as subject.
 */
package com.telbera.nodbeh;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class Setting extends Activity {
    private TextView tvEmail;
    private RadioButton rbAn;
    private RadioButton rbAb;
    private RadioButton rbAbb;
    private RadioButton rbPn;
    private RadioButton rbPb;
    private RadioButton rbPbb;
    private TextView tvDeveloper;
    private CheckBox chbTranslate;
    /**
     * ASize and PSize hold 0, 1 or 2 and, being static, last only as long as the process; they are
     * not saved across restarts.
     */
    static int ASize = 0;
    static int PSize = 0;
    static Boolean chbT = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        chbTranslate = findViewById(R.id.chbTranslate);
        rbAn = findViewById(R.id.rbAn);
        rbAb = findViewById(R.id.rbAb);
        rbAbb = findViewById(R.id.rbAbb);
        rbPn = findViewById(R.id.rbPn);
        rbPb = findViewById(R.id.rbPb);
        rbPbb = findViewById(R.id.rbPbb);
        tvEmail = findViewById(R.id.tvEmail);
        tvDeveloper = findViewById(R.id.tvDeveloper);
        // Shown on every creation, including after rotation.
        Toast.makeText(getBaseContext(), getString(R.string.sendMail), Toast.LENGTH_LONG).show();
        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                // The package name serves as the subject so the recipient can tell which app sent
                // the mail.
                String subject = getBaseContext().getPackageName();
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.setData(Uri.parse("mailto:" + "developer@mail.example"));
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(emailIntent);
            }
        });

        // Example: ASize 1 checks rbAb; 0 or any value other than 1 or 2 falls to the default and
        // checks rbAn.
        switch (ASize) {
            case 1:
                rbAb.setChecked(true);
                break;
            case 2:
                rbAbb.setChecked(true);
                break;
            default:
                rbAn.setChecked(true);
                break;
        }
        switch (PSize) {
            case 1:
                rbPb.setChecked(true);
                break;
            case 2:
                rbPbb.setChecked(true);
                break;
            default:
                rbPn.setChecked(true);
                break;
        }
        chbTranslate.setChecked(chbT);
    }

    @Override
    public void onBackPressed() {
        // Buttons are tested in order, so when neither of the first two is checked the value
        // becomes 2.
        if (rbAn.isChecked())
            ASize = 0;
        else if (rbAb.isChecked())
            ASize = 1;
        else ASize = 2;

        if (rbPn.isChecked())
            PSize = 0;
        else if (rbPb.isChecked())
            PSize = 1;
        else PSize = 2;

        chbT = chbTranslate.isChecked();
        finish();

        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing Main in the task
        // instead of stacking another copy on top.
        Intent intent = new Intent(getBaseContext(), Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }
}
