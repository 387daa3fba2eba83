/*
 * Shows the result of a binding request as one of four fixed messages picked from a BindResult
 * value. Both the confirm and close buttons just dismiss it, and back or outside touches cannot
 * cancel it.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalraria.enums.BindResult;
import com.optwan.R;

public class BindResultDialog extends Dialog {

    public BindResultDialog(Context context, BindResult result) {
        super(context, R.style.custom_dialog);
        this.setContentView(R.layout.dlg_bind_result);
        TextView tips = this.findViewById(R.id.prompt_title_text);
        Button btnSure = this.findViewById(R.id.bind_confirm);
        ImageButton btnClose=this.findViewById(R.id.image_close);
        // Switches on the enum's ordinal, so the message depends on the declaration order of the
        // BindResult constants. Any ordinal above 3 leaves the title as the layout set it.
        switch (result.ordinal()) {
            case 0:
                tips.setText(R.string.bind_apply_success);
                break;
            case 1:
                tips.setText(R.string.bind_apply_failed);
                break;
            case 2:
                tips.setText(R.string.bind_process);
                break;
            case 3:
                String deviceDisable =  this.getContext().getString(R.string.device_disable);
                // Swaps a fixed word inside the resource text for another before showing it.
                deviceDisable = deviceDisable.replace("LightWAN", "sita");
                tips.setText(deviceDisable);
                break;
            default:
                break;
        }

        this.setCancelable(false);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dismiss();
            }
        });
    }

}
