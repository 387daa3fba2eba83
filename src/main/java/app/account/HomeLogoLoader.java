/*
 * Loads a per-customer home logo from app-specific external storage and places it on the home
 * page. The file read and decode happen on the thread that calls run, while the view changes are
 * posted with runOnUiThread, so run can be handed to a worker thread. If the folder or file is
 * missing, or reading fails, the posted block gets a null bitmap and changes nothing.
 */
package app.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalraria.BaseMainActivity;
import com.optwan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.account.util.Logger;
import app.common.AppUtils;
import core.prefs.PrefUtils;

/**
 *
 * @Description 加载首页logo
 *
 */
public class HomeLogoLoader implements Runnable {

    public final BaseMainActivity activity;

    public HomeLogoLoader(BaseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Bitmap homebitmap = null;
        String customerId = PrefUtils.getString("CUSTOMERID", "");
        String customerIdPath = AppUtils.concat(customerId, "/", "pictureLogo");
        try {
            // The customer folder, built from the CUSTOMERID preference and pictureLogo, sits
            // under the CustomResource external files directory. The logo file inside it must be
            // named homeLogo.png.
            String fileName = activity.getApplicationContext().getExternalFilesDir("CustomResource") + "/" + customerIdPath;
            File f = new File(fileName);
            if (f.exists()) {
                String path = fileName + "/homeLogo.png";
                File file = new File(path);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 stores two bytes per pixel instead of four, halving the bitmap's
                    // memory, but it has no alpha channel.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    homebitmap = BitmapFactory.decodeStream(fis, null, options);
                    fis.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug(customerIdPath+" localImage reading failed");
        }finally {
            // Posted from finally, so the UI step runs after both a successful read and an
            // IOException.
            final Bitmap logo = homebitmap;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (logo != null) {
                        //为0显示首页的图片logo
                        View homeView = (View) activity.pageAdapter.getPageView(0);
                        // appexEnabled is a constant false, so this swap between the default and
                        // custom logo containers is skipped.
                        if (AppFlags.appexEnabled) {
                            //去除首页默认logo
                            View imageViewLL = homeView.findViewById(R.id.imageViewLL);
                            imageViewLL.setVisibility(View.GONE);
                            //显示首页自定义图片logo
                            View imageViewLL1 = homeView.findViewById(R.id.imageViewLL1);
                            imageViewLL1.setVisibility(View.VISIBLE);
                        }
                        ImageView img = homeView.findViewById(R.id.cusResImg);
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) img.getLayoutParams();
                        //修改图片的宽高
                        linearParams.width = PrefUtils.dp2px(activity.getApplicationContext(), 80);
                        linearParams.height = linearParams.width;
                        img.setLayoutParams(linearParams);
                        img.setImageBitmap(logo);
                    }
                }
            });
        }
    }
}
