/*
 * Shows a static instruction layout in the custom dialog style and closes it when the close image
 * button is tapped.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.optwan.R;

public class BindInstructionDialog extends Dialog {

    public BindInstructionDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.setContentView(R.layout.dlg_bind_instru);
        // The layout must contain an image_close view; otherwise findViewById returns null and
        // setting the listener fails.
        ImageButton btnClose=this.findViewById(R.id.image_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
