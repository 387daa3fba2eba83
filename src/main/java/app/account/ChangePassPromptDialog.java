/*
 * Shows a single message, given as a string resource ID, with one confirm button that dismisses
 * it.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.optwan.R;

/**
 *
 * @Description 修改密码提示框
 *
 */
public class ChangePassPromptDialog extends Dialog {

    public ChangePassPromptDialog(Context context, int resource) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dlg_changepass_prompt);
        TextView tips = findViewById(R.id.prompt_title_text);
        tips.setText(resource);
        Button btnSure = findViewById(R.id.btn_change_pass_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Outside touches are ignored, but setCancelable is left at its default, so the back key
        // can still cancel the dialog.
        this.setCanceledOnTouchOutside(false);
    }

}
