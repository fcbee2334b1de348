/*
 * Collects a username, email, password and optional referral code, checks them locally, and posts
 * them with the device's ANDROID_ID to the registration endpoint through the application's Volley
 * queue. onCreate first sends a user who already has a stored token on to MainActivity. Otherwise
 * it binds the views and wires three click paths: the login link, the terms link that opens a
 * dimmed popup of HTML text, and the submit button that validates the form and calls register.
 * register's callbacks restore the progress dialog and button state. On success they write the
 * returned account data to shared preferences before opening RegisterDoneActivity.
 */
package com.calvevo.coin.sweatcoin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvevo.coin.common.BaseActivity;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.common.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import runny.earn.R;

/**
 * The anonymous listeners and Volley callbacks read screen state from instance fields after
 * onCreate returns. nDialog, spref, user_token, ctx and androidId are not declared in this class,
 * so they are inherited from BaseActivity.
 */
public class RegisterActivity extends BaseActivity {

    //-------------------ページ要素----------------------
    private EditText username;
    /**
     * Read twice on submit, first for the empty check and then by isEmailValid, so the format
     * check only ever sees non-empty text.
     */
    private EditText email;
    private EditText password;
    /**
     * Never validated; whatever it holds, including an empty string, is sent as the referno
     * parameter.
     */
    private EditText recommender;

    /**
     * register disables this while a request is in flight, and both Volley callbacks re-enable it,
     * so a double tap cannot post the same registration twice.
     */
    private Button submit_btn;
    private TextView loginLink;
    private TextView tcLink;

    /**
     * Holds only the latest terms popup; each tap on tcLink builds a new one and overwrites this
     * field, and the close button reaches the popup through it.
     */
    private PopupWindow popupWindow;

    //----------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        // Built before setContentView and made non-cancelable so a back press cannot hide it while
        // register waits for the server.
        nDialog = new ProgressDialog(this);
        nDialog.setMessage(getResources().getString(R.string.title_load) + "...");
        nDialog.setCancelable(false);

        setContentView(R.layout.activity_register);

        //起動時、ソフトキーボードを表示しない。
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The preferences must be opened before getSData, which reads the saved token from them.
        spref = getSharedPreferences(Constants.WRRS_DATA, Context.MODE_PRIVATE);
        user_token = getSData(Constants.USER_TOKEN, "");
        // A non-empty token means a stored session, so the screen hands off to MainActivity and
        // returns before any view is bound or listener set. On a first launch the default "" falls
        // through to the form.
        if (!user_token.isEmpty()) { // ログイン状態になる場合
            toActivity(MainActivity.class);
            return;
        }

        ctx = this;

        username =  findViewById(R.id.username);
        email =  findViewById(R.id.email);
        password =  findViewById(R.id.password);
        recommender =  findViewById(R.id.recommender);

        // Read once here and later posted as the unid field of the registration request.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        loginLink = findViewById(R.id.loginLink);
        tcLink = findViewById(R.id.tcLink);
        submit_btn = findViewById(R.id.submit);
        //noinspection deprecation
        loginLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//アンダーライン
        loginLink.setOnClickListener(new View.OnClickListener() { // login--button
            @Override
            public void onClick(View v) {
                toActivity(LoginActivity.class);
            }
        });
        //noinspection deprecation
        tcLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//アンダーライン
        tcLink.setOnClickListener(new View.OnClickListener() { // 利用規約
            @Override
            public void onClick(View v) {
                showShadow();
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A field passes only when its text is non-empty; nothing is trimmed, so "  "
                // counts as filled. Checks run in the order username, email presence, email
                // format, password. The first failure shows its message and returns, so the user
                // sees one error at a time.
                if(username != null && username.getText() != null && username.getText().toString() != null
                        && !username.getText().toString().equals("")) {
                }else{
                    displayDialog(RegisterActivity.this.getResources().getString(R.string.title_info), RegisterActivity.this.getResources().getString(R.string.error_msg_null_username));
                    return;
                }

                if(email != null && email.getText() != null && email.getText().toString() != null
                        && !email.getText().toString().equals("")) {
                }else{
                    displayDialog(RegisterActivity.this.getResources().getString(R.string.title_info), RegisterActivity.this.getResources().getString(R.string.error_msg_null_email));
                    return;
                }
                if (!isEmailValid(email.getText().toString())) {
                    displayDialog(RegisterActivity.this.getResources().getString(R.string.title_info), RegisterActivity.this.getResources().getString(R.string.error_msg_format_email));
                    return;
                }

                if(password != null && password.getText() != null && password.getText().toString() != null
                        && !password.getText().toString().equals("")) {
                }else{
                    displayDialog(RegisterActivity.this.getResources().getString(R.string.title_info), RegisterActivity.this.getResources().getString(R.string.error_msg_null_password));
                    return;
                }

                // The texts are passed as typed, untrimmed, with the ANDROID_ID read in onCreate
                // as the last argument.
                register(username.getText().toString(), password.getText().toString(), email.getText().toString()
                        , recommender.getText().toString(), androidId);
            }
        });
    }
    //---------------ディスクレーマーダイアログ--------------------
    private void showShadow() {

        // 一个自定义的布局，作为显示的内容
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout params are not applied; the width and
        // height given to the PopupWindow below decide its size.
        View contentView = inflater.inflate(
                R.layout.register_popupwindow, null, false);

        TextView contentTxt = contentView.findViewById(R.id.content_txt);
        // Line height is multiplied by 1.2 and then 3 pixels are added, which spaces out the long
        // terms text.
        contentTxt.setLineSpacing(3f, 1.2f);
        // The whole terms text is one HTML string, parsed into a styled Spanned each time the
        // popup opens.
        Spanned content = Html.fromHtml(
                "<b><font size='32pt'>服務條款和細則 (條款和細則)</b><p></p>" +
                        "<p></p>" +
                        "<font size='14pt'>" +
                        "通過訪問或下載「RunRun Earn」的任何應用程序，安裝或使用本應用程序或其任何部分，即表示您同意以下" +
                        "使用條款。這些使用條款影響您的法律權利和義務。 如果您不同意受所有這些使用條款的約束，請勿訪問或" +
                        "使用本服務。" +
                        "</font><p></p>" +
                        "<p></p>" +
                        "<font size='14pt' style='line-height:18px;'>" +
                        "<b>基本條款</b>" +
                        "</font>" +
                        "<p></p>" +
                        "<p></p>" +
                        "<font size='14pt' style='line-height:18px;'>" +
                        "1.您必須年滿13歲才能使用本服務<br/>" +
                        "2.您不得通過本服務發布暴力，裸體，部分裸體，歧視性，非法，侵權，仇恨，色情或性暗示照片或其他內容。<br/>" +
                        "3.您對通過您的帳戶進行的任何活動負責，並且您同意不會出售，轉讓，許可或分配您的帳戶，" +
                        "「RunRun Earn」用戶積分，用戶名或任何帳戶權利。除了明確授權代表其雇主或客戶創建帳戶的人或企" +
                        "業，「RunRun Earn」禁止創建，並且您同意您不會為除自己以外的任何人創建帳戶。您還表示您在註冊時提" +
                        "供或提供給「RunRun Earn」的所有信息，將是真實，準確，最新和完整的，您同意更新您的信息，以保持其" +
                        "真實性和準確性。<br/>" +
                        "4.您同意不會徵求，收集或使用其他「RunRun Earn」用戶的個人資料。<br/>" +
                        "5.您有責任保持密碼的安全。<br/>" +
                        "6.您不得誹謗，騷擾，欺凌，虐待，騷擾，威脅，假冒或恐嚇人們或實體，您不得通過本服務發布私人或" +
                        "機密信息，包括但不限於您或任何其他人的信用卡信息，任何身份證明文件資料，非公共電話號碼或非公開電子郵件地址。<br/>" +
                        "7.您不得將本服務用於任何非法或未經授權的目的。您同意遵守適用於您使用本服務和您的內容（下文定義）的所有法律，" +
                        "規則和法規（例如聯邦，州，地方和省級），包括但不限於版權法。<br/>" +
                        "8.您授權對自己提交，發布或提供的任何數據，文本，文件，信息，用戶名，圖片，照片，個人資料，應用，鏈接和" +
                        "其他內容或材料（統稱為“內容”）顯示在或通過服務。<br/>" +
                        "9.您不得更改，修改，改編或更改服務；您不得更改，修改或更改其他網站，以虛假地暗示「RunRun Earn」服務或與「RunRun Earn」相關聯。<br/>" +
                        "10.您不得為任何「RunRun Earn」用戶創建或提交不想要的電子郵件，評論，或其他形式的商業或騷擾" +
                        "通信（例如濫發郵件）<br/>" +
                        "11.違反這些使用條款可能會導致您的「RunRun Earn」帳戶終止，任何時間獲得的積分，將不會退還。您理解並同意，「RunRun Earn」不能也不會對本服務上發布的內容負責，" +
                        "您使用本服務的風險由您自己承擔。如果您違反本使用條款的文字或精神，或以其他方式對「RunRun Earn」造成風險或可能的法律風險，我們可以停止向您提供全部或部分服務。" +
                        "「RunRun Earn」保留一切之最終決定權。" +
                        "</font>" +
                        "<p></p>" +
                        "<p></p>" +
                        "<font size='14pt' style='line-height:18px;'>" +
                        "<b>關於「RunRun Earn」</b>" +
                        "</font>" +
                        "<p></p>" +
                        "<p></p>" +
                        "<font size='14pt' style='line-height:18px;'>" +
                        "1.應用程序的使用<br/>" +
                        "&nbsp;&nbsp;&nbsp;a.「RunRun Earn」授予您獨家，不可轉讓，有限的權利和許可，以安裝和使用本應用程序單獨和專門為您的個人使用。<br/>" +
                        "&nbsp;&nbsp;&nbsp;b.您不得以任何可能損壞，禁用，覆蓋或損害「RunRun Earn」（或連接到「RunRun Earn」的服務器或網絡）的任何方式使用「RunRun Earn」，" +
                        "也不得以任何可能干擾任何其他方使用的方式使用「RunRun Earn」，享受「RunRun Earn」（或連接到「RunRun Earn」的服務器或網絡）<br/>" +
                        "&nbsp;&nbsp;&nbsp;c.您同意，您對您使用「RunRun Earn」，任何違反您根據使用條款所承擔的義務以及由此產生的任何後果" +
                        "（包括任何損失或損失）負全部責任（「RunRun Earn」對您或任何第三方不承擔任何責任） " +
                        "「RunRun Earn」可能遭受的損害）任何此類違約。<br/><br/>" +

                        "2.知識產權<br/>" +

                        "&nbsp;&nbsp;&nbsp;a.「RunRun Earn」包含受適用的知識產權和其他法律保護的專有和機密信息<br/>" +

                        "&nbsp;&nbsp;&nbsp;b.「RunRun Earn」應用程序和內容的所有權利，所有權和利益，不包括您可以通過「RunRun Earn」提供或訪問，包括但不限於其中的所有知識產權。 " +
                        "“知識產權” 是指根據專利法，版權法，商業秘密法，商標法，不正當競爭法以及任何和所有其他專有權利以及任何和所有應用程序，" +
                        "續展，擴展，不時存在的任何和所有權利及其修復，現在或以後在全世界有效和有效。您同意，您不會，也不會允許任何第三方，（i）複製，銷售，許可，分發，" +
                        "傳輸，修改，改編，翻譯，準備衍生作品，反編譯，反向工程，從任何目的獲得源自「RunRun Earn」的源代碼或通過「RunRun Earn」提供或訪問的內容，除非另有許可，（ii）採取任何行動規避或破壞由任何功能提供，部署或實施的安全或內容使用規則包括但不限於數碼版權管理功能），（iii）使用「RunRun Earn」訪問，複製，傳輸，轉碼或轉發違反任何法律或第三方權利的內容，或（iv）刪除，隱藏或更改「RunRun Earn」或任何第三方版權聲明，商標或其他所有權聲明，附於或包含在或與「RunRun Earn」結合使用或通過「RunRun Earn」訪問。" +
                        "<br/><br/>" +

                        "3.權利<br/>" +

                        "&nbsp;&nbsp;&nbsp;a.「RunRun Earn」不會聲明您通過本服務發布的任何內容的所有權。相反，您特此授予「RunRun Earn」非獨占，全額付費和免版稅，可轉讓，可再授權的全球許可，以使用您通過或通過服務發布的內容。" +
                        "<br/>" +


                        "</font>"
                );
        contentTxt.setText(content);

        // The popup is full width and wraps its content's height. The fourth argument makes it
        // focusable, so it takes key and touch input while shown.
        popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        ImageView closeBtn = contentView.findViewById(R.id.home_popup_close_img);
        // 点击popupwindow的关闭按钮，就关闭popupwindow。
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing fires the listener that addBackground attached, which restores the
                // window alpha.
                popupWindow.dismiss();

            }
        });
        // Must run after popupWindow is assigned, because it attaches the dismiss listener to that
        // field. Called earlier, it would hit null on the first open or attach the listener to the
        // previous popup.
        addBackground();
        //设置动画
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        // Centered on the screen with no x or y offset.
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }
    /**
     * Dims the activity by setting its window alpha to 0.7 and registers a dismiss listener that
     * sets it back to 1.0, so the dim lasts only as long as the popup. The listener fetches the
     * attributes again rather than reusing the earlier object.
     */
    private void addBackground() {
        final WindowManager.LayoutParams lay = getWindow().getAttributes();
        lay.alpha = 0.7f;
        getWindow().setAttributes(lay);
        // OnDismissListener设置OnDismissListener，关闭Popup Window时该背景会消失。
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams lay = getWindow().getAttributes();
                lay.alpha = 1.0f;
                getWindow().setAttributes(lay);
            }
        });
    }
    //----------------------------------------------------------

    public void register(final String pUsername, final String pPassword, final String pEmail
            , final String pReferNo, final String pUnid) {
        // The dialog is shown and the button disabled before the request is queued, so no second
        // tap gets through; each callback undoes both.
        nDialog.show();
        submit_btn.setEnabled(false);
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        nDialog.dismiss();
                        submit_btn.setEnabled(true);
                        try {
                            // A body that is not JSON, or lacks responseCode, throws JSONException
                            // and lands in the format-error dialog.
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.getString("responseCode"); //returnCode
                            // On "0000" each returned field is saved in turn. getInt and getString
                            // throw when a key is missing, so if a later key such as totalPoints
                            // is absent, the earlier values stay written and the format error
                            // shows instead of moving on. The token saved here is what onCreate
                            // checks on the next launch.
                            if("0000".equals(responseCode)){ // success
                                putSData(Constants.USER_NAME, pUsername);
                                putSData(Constants.USER_EMAIL, pEmail);
                                putIData(Constants.USER_ID, jsonObject.getInt("userId"));
                                putSData(Constants.USER_NO, jsonObject.getString("userNo"));
                                putSData(Constants.USER_TOKEN, jsonObject.getString("userToken"));
                                putSData(Constants.USER_LEVEL, jsonObject.getString("userLevel"));
                                putSData(Constants.USER_STATUS, jsonObject.getString("status"));
                                putIData(Constants.TOTAL_POINTS, jsonObject.getInt("totalPoints"));
                                toActivity(RegisterDoneActivity.class);
                                return;
                            }else if("1001".equals(responseCode)){
                                displayDialog(RegisterActivity.this.getResources().getString(R.string.title_info), RegisterActivity.this.getResources().getString(R.string.error_msg_user_double));
                            }else{
                                displayDialog(RegisterActivity.this.getResources().getString(R.string.title_info), RegisterActivity.this.getResources().getString(R.string.error_msg_login));
                            }
                        } catch (JSONException e) {
                            displayDialog(RegisterActivity.this.getResources().getString(R.string.title_info), RegisterActivity.this.getResources().getString(R.string.error_msg_format));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) { // 네트워크 에러
                        // Volley routes timeouts, connection failures and HTTP error statuses here
                        // alike, so all of them map to the one network message.
                        nDialog.hide();
                        submit_btn.setEnabled(true);
                        displayDialog(RegisterActivity.this.getResources().getString(R.string.title_info), RegisterActivity.this.getResources().getString(R.string.error_msg_network));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("username", pUsername);
                params.put("password", pPassword);
                params.put("email", pEmail);
                params.put("referno", pReferNo);
                params.put("unid", pUnid);
                return params;
            }
        };
        // Add the request to the RequestQueue.
        request.setTag(Constants.TAG);
        // Queueing returns at once; the result arrives later through one of the two listeners
        // above.
        MyApplication.getHttpQueues().add(request);
    }
}
