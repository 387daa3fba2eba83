/*
 * Shows one message, given as a string resource ID, with a confirm button and a close image button
 * that both dismiss it.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.optwan.R;

public class ResetPassDialog extends Dialog {

    public ResetPassDialog(Context context, int resource) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dlg_reset_pass);
        TextView tips = findViewById(R.id.prompt_title_text);
        tips.setText(resource);
        Button btnSure = findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageButton btnClose=findViewById(R.id.image_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Outside touches do not close it, but the back key still can, since cancelable stays at
        // its default.
        this.setCanceledOnTouchOutside(false);
    }
}
