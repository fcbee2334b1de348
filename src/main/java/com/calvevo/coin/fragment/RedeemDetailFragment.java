package com.calvevo.coin.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calvevo.coin.common.BaseFragment;
import com.calvevo.coin.common.Constants;
import com.calvevo.coin.common.MyApplication;
import com.calvevo.coin.materialripple.GoodsEntity;
import com.calvevo.coin.sweatcoin.MainActivity;
import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;
import com.travijuu.numberpicker.library.NumberPicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import runny.earn.R;

/**
 * Screen for redeeming one coupon. The user picks a quantity and a delivery option, either mail
 * ("0"/"1") or payment ("2"/"3"/"4"). The redeem request is sent only from the interstitial ad
 * callback, never directly from the submit button.
 */
public class RedeemDetailFragment extends BaseFragment {
    public String pid = "";
    private View view;
    private GoodsEntity couponItem;

    private ImageView mItemImg;
    private TextView mItemName;
    private NumberPicker mNumberPicker;
    private RadioGroup mRadioGroup;
    private RadioButton mRbMail;
    private RadioButton mRbSmail;
    private RadioGroup mRadioGroup2;
    private RadioButton mPayPayMe;
    private RadioButton mPayAlipayHk;
    private RadioButton mPayChange;
    private int mPickQty = 1;
    private Button submit_btn;
    private EditText mMailToName;
    private EditText mMailToTel;
    private EditText mMailToAddress;
    private TextView mNeedPoints;
    private TextView mBackbuy;
    private int mTotalPoints;
    /**
     * Goods price times picked quantity, without the mail surcharge. calTotal() adds the surcharge
     * on top of this, so it must be refreshed through needChanged() before calTotal() is read.
     */
    private int mPickTotalPoints = 0;
    /**
     * Extra points charged only when mailMethod is "1". For example, with a price of 200 and a
     * quantity of 3, the total is 600 for "0" but 1100 for "1".
     */
    private int mailNeedPoints = 500;
    // "0"/"1": mail options, "2"/"3"/"4": payment options
    public String mailMethod = "0";

    private TextView title_payment_method_1;
    private TextView title_payment_method_2;
    private TextView title_payment_method_3;

    private RelativeLayout layout_payment_method_1;
    private RelativeLayout layout_payment_method_2;

    private RadioGroup radioGroupMethod;
    private RadioButton method_mail_1;
    private RadioButton method_mail_2;

    private InterstitialAd mInterstitialAd;
    /**
     * Ad gate for the redeem request. The int default of 0 means "armed". It is set to 0 again
     * just before the final ad is shown, and set to 1 once the user leaves the app through the ad,
     * so that at most one redeem is sent per ad shown.
     */
    private int signFlag;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_redeem_detail, container, false);
        // A fragment made again from saved state finds its coupon and quantity there, as init
        // cleared the arguments.
        if (savedInstanceState != null && getArguments() == null) {
            setArguments(savedInstanceState);
        }

        // load full screen ad
        mInterstitialAd = new InterstitialAd(getActivity());

        // getResources() throws when the fragment is detached, so the ad unit id is set only while
        // it is attached.
        if (isAdded()) {
            mInterstitialAd.setAdUnitId(getResources()
                    .getString(
                            R.string.ads_interstitial_id));
        }

        // request ad
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Must run before the listener below, because onAdLeftApplication reads couponItem and the
        // EditTexts that init() wires up.
        init(this.view);

        // handle ad action
        mInterstitialAd
                .setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // load next ad
                        mInterstitialAd
                                .loadAd(new AdRequest.Builder().build());

                        if (signFlag != 1) {
                            if (isAdded()) {
                                displayDialog(
                                        getResources()
                                                .getString(
                                                        R.string.title_info),
                                        getResources()
                                                .getString(
                                                        R.string.titel_get_redeem_fail));
                            }
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // load next ad
                        mInterstitialAd
                                .loadAd(new AdRequest.Builder().build());

                        // Without this check, a second click-through on the same ad would send a
                        // duplicate redeem. signFlag is reset to 0 only by the final submit
                        // confirmation.
                        if (signFlag == 0) {
                            redeemCoupon(user_no,
                                    user_token,
                                    androidId,
                                    couponItem.getGoodsId(),
                                    mMailToName.getText()
                                            .toString(),
                                    mMailToTel.getText()
                                            .toString(),
                                    mMailToAddress.getText()
                                            .toString(),
                                    String.valueOf(mPickQty), mailMethod);
                        }
                        // Set after the request so that the onAdClosed that follows skips the fail
                        // dialog.
                        signFlag = 1;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                });

        return this.view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(Constants.COUPON_ENTITY, couponItem);
        outState.putInt("PICK_QTY", mPickQty);
    }

    private void init(View view) {
        // These two lookups use the field, while the rest use the parameter. Both refer to the
        // same inflated view because init() is only called with this.view.
        mItemImg = this.view.findViewById(R.id.item_img);
        mItemName = this.view.findViewById(R.id.item_name);
        mNumberPicker = view.findViewById(R.id.number_picker);
        mRadioGroup = view.findViewById(R.id.radioGroup1);
        mRbMail = view.findViewById(R.id.rb_mail);
        mRbSmail = view.findViewById(R.id.rb_smail);
        mRadioGroup2 = view.findViewById(R.id.radioGroup2);

        title_payment_method_1 = view.findViewById(R.id.title_payment_method_1);
        title_payment_method_2 = view.findViewById(R.id.title_payment_method_2);
        title_payment_method_3 = view.findViewById(R.id.title_payment_method_3);
        layout_payment_method_1 = view.findViewById(R.id.layout_payment_method_1);
        layout_payment_method_2 = view.findViewById(R.id.layout_payment_method_2);

        mPayPayMe = view.findViewById(R.id.pay_payme);
        mPayAlipayHk = view.findViewById(R.id.pay_alipayhk);
        mPayChange = view.findViewById(R.id.pay_change);
        submit_btn = view.findViewById(R.id.submit);
        mMailToName = view.findViewById(R.id.mailto_name);
        mMailToTel = view.findViewById(R.id.mailto_tel);
        mMailToAddress = view.findViewById(R.id.mailto_address);
        mNeedPoints = view.findViewById(R.id.point_need);
        mBackbuy = view.findViewById(R.id.backbuy);
        radioGroupMethod = view.findViewById(R.id.radioGroup0);
        method_mail_1 = view.findViewById(R.id.method_mail_1);
        method_mail_2 = view.findViewById(R.id.method_mail_2);

        // Saved contact details are stored again after every redeem attempt that gets a response
        // code of "0000" or "1011", so these values prefill the form for the next redeem.
        String userReceiver = MainActivity.getSData(Constants.USER_RECEIVER, "");
        String userTel = MainActivity.getSData(Constants.USER_TEL, "");
        String userAddr = MainActivity.getSData(Constants.USER_RECEIVER_ADDR, "");
        // A snapshot taken once at init. enoughPoint() and setMaxNumber() compare against this
        // value and do not re-read the stored total, which only changes in the success callback.
        mTotalPoints = MainActivity.getIData(Constants.TOTAL_POINTS, 0);
        // The literal string "null" is rejected as well as empty, so a null value saved earlier as
        // text never shows up in the field.
        if (userReceiver != null && !userReceiver.equals("")
                && !userReceiver.equals("null")) {

            mMailToName.setText(userReceiver);
        }
        if (userTel != null && !userTel.equals("") && !userTel.equals("null")) {

            mMailToTel.setText(userTel);
        }
        if (userAddr != null && !userAddr.equals("") && !userAddr.equals("null")) {

            mMailToAddress.setText(userAddr);
        }

        user_token = MainActivity.getSData(Constants.USER_TOKEN, "");
        user_no = MainActivity.getSData(Constants.USER_NO, "");
        androidId = Settings.Secure.getString(getActivity()
                .getContentResolver(), Settings.Secure.ANDROID_ID);

        // Without arguments, couponItem stays at whatever value it held before; a fragment made
        // again from saved state gets them back in onCreateView.
        if (getArguments() != null) {
            couponItem = (GoodsEntity) getArguments().getSerializable(
                    Constants.COUPON_ENTITY);
            // getInt returns 0 when "PICK_QTY" is absent, so the quantity would start at 0.
            mPickQty = getArguments().getInt("PICK_QTY");
            mNumberPicker.setValue(mPickQty);

            mItemImg.setImageURI(this.couponItem.getImgUri());
            if (isAdded()) {
                mItemName.setText(couponItem.goodsName + " ("
                        + getResources().getString(R.string.btn_redeem) + "$"
                        + couponItem.goodsPrice + " "
                        + getResources().getString(R.string.title_sweatdollar)
                        + ")");
            }
            mNeedPoints.setText("$" + couponItem.getGoodsPrice());
            mBackbuy.setText("$" + couponItem.getBuyBack());
            // Arguments are cleared after being consumed, so a later view recreation keeps the
            // current couponItem and quantity instead of resetting to the original bundle.
            setArguments(null);
        }


        // The top-level switch between the mail section and the payment section. Each branch also
        // selects the first option of its section, sets mailMethod to match, and restyles every
        // option button so that only the chosen one is highlighted.
        radioGroupMethod
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.method_mail_1) {
                            if (isAdded()) {
                                method_mail_1.setTextColor(Color.parseColor("#ffffff"));
                                method_mail_2.setTextColor(Color.parseColor("#ffffff"));

                                layout_payment_method_1.setVisibility(View.VISIBLE);
                                layout_payment_method_2.setVisibility(View.GONE);

                                mMailToName.setHint(R.string.receiver);
                                mMailToTel.setHint(R.string.receiver_tel);
                                mMailToAddress.setHint(R.string.receiver_addr);
                                // The address is used only for mail. Hiding it for payment lines
                                // up with the submit validation, which demands an address only for
                                // "0"/"1".
                                mMailToAddress.setVisibility(View.VISIBLE);
                                mRbMail.setChecked(true);

                                mRbMail.setTextColor(Color.parseColor("#ffffff"));
                                mRbMail.setBackground(getResources().getDrawable(R.drawable.btnselector));
                                mRbSmail.setTextColor(Color.parseColor("#000000"));
                                mRbSmail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));

                                mPayPayMe.setTextColor(Color.parseColor("#000000"));
                                mPayPayMe.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                                mPayAlipayHk.setTextColor(Color.parseColor("#000000"));
                                mPayAlipayHk.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                                mPayChange.setTextColor(Color.parseColor("#000000"));
                                mPayChange.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                                mailMethod = "0";
                                // The order matters: mailMethod must be set before setMaxNumber()
                                // and calTotal(), since both branch on "1".
                                setMaxNumber();
                                // needChanged runs only when the balance covers the new total.
                                // When it does not, the displayed need stays at its previous
                                // value.
                                if (enoughPoint()) {
                                    needChanged(mPickQty);
                                }
                            }
                        } else if (checkedId == R.id.method_mail_2) {
                            if (isAdded()) {
                                method_mail_2.setTextColor(Color.parseColor("#ffffff"));
                                method_mail_1.setTextColor(Color.parseColor("#ffffff"));

                                layout_payment_method_1.setVisibility(View.GONE);
                                layout_payment_method_2.setVisibility(View.VISIBLE);

                                mMailToName.setHint(R.string.contact_name);
                                mMailToTel.setHint(R.string.contact_tel);
                                mMailToAddress.setHint(R.string.contact_addr);
                                // For the payment methods "2"–"4", the tel field is the one submit
                                // validation requires instead of the address.
                                mMailToAddress.setVisibility(View.GONE);
                                mPayPayMe.setChecked(true);

                                mRbMail.setTextColor(Color.parseColor("#000000"));
                                mRbMail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                                mRbSmail.setTextColor(Color.parseColor("#000000"));
                                mRbSmail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));

                                mPayPayMe.setTextColor(Color.parseColor("#ffffff"));
                                mPayPayMe.setBackground(getResources().getDrawable(R.drawable.btnpayme_enabled));
                                mPayAlipayHk.setTextColor(Color.parseColor("#000000"));
                                mPayAlipayHk.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                                mPayChange.setTextColor(Color.parseColor("#000000"));
                                mPayChange.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                                mailMethod = "2";
                                setMaxNumber();
                                if (enoughPoint()) {
                                    needChanged(mPickQty);
                                }
                            }
                        }
                    }
                });

        mRbMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAdded()) {
                    mRbMail.setTextColor(Color.parseColor("#ffffff"));
                    mRbMail.setBackground(getResources().getDrawable(R.drawable.btnselector));
                    mRbSmail.setTextColor(Color.parseColor("#000000"));
                    mRbSmail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));

                    mPayPayMe.setTextColor(Color.parseColor("#000000"));
                    mPayPayMe.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mPayAlipayHk.setTextColor(Color.parseColor("#000000"));
                    mPayAlipayHk.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mPayChange.setTextColor(Color.parseColor("#000000"));
                    mPayChange.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mailMethod = "0";
                    setMaxNumber();
                    if (enoughPoint()) {
                        needChanged(mPickQty);
                    }
                }
            }
        });
        // The only option with a surcharge. If the balance cannot cover price × quantity +
        // mailNeedPoints, the selection is rolled back to "0" and the user is told.
        mRbSmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAdded()) {
                    mRbMail.setTextColor(Color.parseColor("#000000"));
                    mRbMail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mRbSmail.setTextColor(Color.parseColor("#ffffff"));
                    mRbSmail.setBackground(getResources().getDrawable(R.drawable.btnselector));

                    mPayPayMe.setTextColor(Color.parseColor("#000000"));
                    mPayPayMe.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mPayAlipayHk.setTextColor(Color.parseColor("#000000"));
                    mPayAlipayHk.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mPayChange.setTextColor(Color.parseColor("#000000"));
                    mPayChange.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));

                    mailMethod = "1";
                    // The maximum pick is computed with the surcharge already applied, because
                    // mailMethod was set to "1" just above.
                    setMaxNumber();
                    if (enoughPoint()) {
                        needChanged(mPickQty);
                    } else {
                        // Rolls back both the checked state and the styling, so that the UI and
                        // mailMethod agree on "0".
                        mRbMail.setChecked(true);

                        mRbMail.setTextColor(Color.parseColor("#ffffff"));
                        mRbMail.setBackground(getResources().getDrawable(R.drawable.btnselector));
                        mRbSmail.setTextColor(Color.parseColor("#000000"));
                        mRbSmail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));

                        // The maximum pick is recomputed after the rollback, so it follows "0".
                        mailMethod = "0";
                        setMaxNumber();
                        displayDialog(
                                getResources().getString(R.string.title_info),
                                getResources().getString(
                                        R.string.sd_notenough));
                    }
                }
            }
        });

        mPayPayMe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAdded()) {
                    mRbMail.setTextColor(Color.parseColor("#000000"));
                    mRbMail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mRbSmail.setTextColor(Color.parseColor("#000000"));
                    mRbSmail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));

                    mPayPayMe.setTextColor(Color.parseColor("#ffffff"));
                    mPayPayMe.setBackground(getResources().getDrawable(R.drawable.btnpayme_enabled));
                    mPayAlipayHk.setTextColor(Color.parseColor("#000000"));
                    mPayAlipayHk.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mPayChange.setTextColor(Color.parseColor("#000000"));
                    mPayChange.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mailMethod = "2";
                    setMaxNumber();
                    if (enoughPoint()) {
                        needChanged(mPickQty);
                    }
                }
            }
        });
        mPayAlipayHk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAdded()) {
                    mRbMail.setTextColor(Color.parseColor("#000000"));
                    mRbMail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mRbSmail.setTextColor(Color.parseColor("#000000"));
                    mRbSmail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));

                    mPayPayMe.setTextColor(Color.parseColor("#000000"));
                    mPayPayMe.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mPayAlipayHk.setTextColor(Color.parseColor("#ffffff"));
                    mPayAlipayHk.setBackground(getResources().getDrawable(R.drawable.btnalipay_enabled));
                    mPayChange.setTextColor(Color.parseColor("#000000"));
                    mPayChange.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mailMethod = "3";
                    setMaxNumber();
                    if (enoughPoint()) {
                        needChanged(mPickQty);
                    }
                }
            }
        });
        mPayChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isAdded()) {
                    mRbMail.setTextColor(Color.parseColor("#000000"));
                    mRbMail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mRbSmail.setTextColor(Color.parseColor("#000000"));
                    mRbSmail.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));

                    mPayPayMe.setTextColor(Color.parseColor("#000000"));
                    mPayPayMe.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mPayAlipayHk.setTextColor(Color.parseColor("#000000"));
                    mPayAlipayHk.setBackground(getResources().getDrawable(R.drawable.my_edit_text_border));
                    mPayChange.setTextColor(Color.parseColor("#ffffff"));
                    mPayChange.setBackground(getResources().getDrawable(R.drawable.btnpaychange_enabled));
                    mailMethod = "4";
                    setMaxNumber();
                    if (enoughPoint()) {
                        needChanged(mPickQty);
                    }
                }
            }
        });

        // Runs once with the default mailMethod "0", so the initial maximum has no surcharge.
        setMaxNumber();

        // Every picker change recomputes the displayed need and buy-back. It does not re-check the
        // balance; that check happens at submit.
        mNumberPicker.setValueChangedListener(new ValueChangedListener() {
            @Override
            public void valueChanged(int value, ActionEnum action) {
                needChanged(value);
            }
        });
        // Initialises the displays from the argument quantity. It also sets mPickTotalPoints,
        // which would otherwise stay 0 and make enoughPoint() always true.
        needChanged(mPickQty);
        // submit: validate the inputs, then confirm and show the ad
        submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Re-checked here because the picker listener never checks the balance.
                if (!enoughPoint()) {
                    if (isAdded()) {
                        displayDialog(
                                getResources().getString(R.string.title_info),
                                getResources().getString(
                                        R.string.sd_notenough));
                    }
                } else {
                    if (mMailToName == null || mMailToName.getText() == null
                            || mMailToName.getText().toString() == null
                            || mMailToName.getText().toString().equals("")) {
                        // The name message differs by section: receiver for mail, contact for
                        // payment.
                        if ("1".equals(mailMethod) || "0".equals(mailMethod)) {
                            if (isAdded()) {
                                displayDialog(
                                        getResources().getString(
                                                R.string.title_info),
                                        getResources()
                                                .getString(
                                                        R.string.error_msg_null_mailreceiver));
                            }
                        } else {
                            if (isAdded()) {
                                displayDialog(
                                        getResources().getString(
                                                R.string.title_info),
                                        getResources()
                                                .getString(
                                                        R.string.error_msg_null_mailcontact));
                            }
                        }
                    } else if (("1".equals(mailMethod) || "0".equals(mailMethod))
                            && (mMailToAddress == null
                            || mMailToAddress.getText() == null
                            || mMailToAddress.getText()
                            .toString() == null || mMailToAddress
                            .getText().toString().equals(""))) {
                        if (isAdded()) {
                            displayDialog(
                                    getResources().getString(R.string.title_info),
                                    getResources()
                                            .getString(
                                                    R.string.error_msg_null_mailaddress));
                        }
                    } else if (("2".equals(mailMethod)
                            || "3".equals(mailMethod) || "4"
                            .equals(mailMethod))
                            && (mMailToTel == null
                            || mMailToTel.getText() == null
                            || mMailToTel.getText()
                            .toString() == null || mMailToTel
                            .getText().toString().equals(""))) {
                        if (isAdded()) {
                            displayDialog(
                                    getResources().getString(R.string.title_info),
                                    getResources()
                                            .getString(
                                                    R.string.error_msg_null_tel));
                        }
                    } else if ((mMailToTel == null
                            || mMailToTel.getText() == null
                            || mMailToTel.getText()
                            .toString() == null || mMailToTel
                            .getText().toString().equals(""))
                            && (mMailToAddress == null
                            || mMailToAddress.getText() == null
                            || mMailToAddress.getText()
                            .toString() == null || mMailToAddress
                            .getText().toString().equals(""))) {
                        if (isAdded()) {
                            displayDialog(
                                    getResources().getString(R.string.title_info),
                                    getResources()
                                            .getString(
                                                    R.string.error_msg_null_tel_addr));
                        }
                    } else {
                        if (isAdded()) {
                            // First confirmation. Cancel just dismisses it. Submit opens a second,
                            // non-cancelable dialog whose button shows the ad.
                            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(
                                    getActivity())
                                    .setTitle(getResources().getString(R.string.title_info))
                                    .setMessage(
                                            getResources().getString(
                                                            R.string.msg_redeem_confirm))
                                    .setIcon(R.drawable.ic_report_black_24dp)
                                    .setPositiveButton(
                                            R.string.btn_submit,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    new AlertDialog.Builder(
                                                            getActivity())
                                                            .setTitle(
                                                                    R.string.title_info)
                                                            .setMessage(
                                                                    getResources()
                                                                            .getString(
                                                                                    R.string.titel_get_redeem_before))
                                                            .setIcon(
                                                                    R.drawable.ic_report_black_24dp)
                                                            .setPositiveButton(
                                                                    R.string.btn_submit,
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int which) {
                                                                            // If the ad has not loaded yet, nothing else
                                                                            // happens. No redeem is sent and no dialog appears,
                                                                            // because the request is sent only from the ad
                                                                            // callback.
                                                                            try {

                                                                                // load final ad
                                                                                if (mInterstitialAd
                                                                                        .isLoaded()) {

                                                                                    // final ad trigger(before),set
                                                                                    // signal to 0
                                                                                    // in order
                                                                                    // to check
                                                                                    // if user
                                                                                    // click the
                                                                                    // ad
                                                                                    // after_the
                                                                                    // final ad
                                                                                    // looked
                                                                                    signFlag = 0;

                                                                                    // show final
                                                                                    // ad
                                                                                    mInterstitialAd
                                                                                            .show();

                                                                                } else {
                                                                                    Log.d("TAG",
                                                                                            "The interstitial wasn't loaded yet.");

                                                                                }

                                                                            } catch (ActivityNotFoundException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    })
                                                            .setCancelable(
                                                                    false)
                                                            .show();
                                                }
                                            })
                                    .setNegativeButton(R.string.btn_cancel, null);
                            alertDialog.show();
                        }
                    }
                }
            }
        });

    }

    /**
     * Sends the redeem request for the picked coupon.
     */
    public void redeemCoupon(final String user_no, final String user_token,
                             final String unid, final String couponId, final String receiverName,
                             final String receiverTel, final String reciverAddr,
                             final String pickQty, final String mailMethod) {
        StringRequest redeemCouponReq = new StringRequest(Request.Method.POST,
                Constants.REDEEM_COUPON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            String responseCode = jsonRootObject
                                    .getString("responseCode");
                            // On success the local balance is reduced by calTotal(), which is
                            // computed from the fields as they stand at response time, including
                            // the mail surcharge. The pickQty and mailMethod arguments are not
                            // used for this.
                            if ("0000".equals(responseCode)) {
                                int total = MainActivity.getIData(
                                        Constants.TOTAL_POINTS, 0);
                                // For example, a stored balance of 2000 with a price of 200, a
                                // quantity of 3 and method "1" leaves 2000 − 1100 = 900.
                                total = total - calTotal();
                                MainActivity.putIData(Constants.TOTAL_POINTS, total);
                                // Integer.parseInt throws NumberFormatException if the string
                                // is not numeric. pickQty always comes from String.valueOf(int),
                                // so it is numeric.
                                couponItem.setGoodsQty(couponItem.getGoodsQty()
                                        - Integer.parseInt(pickQty));
                                // The contact details are saved only after a recognised "0000" or
                                // "1011", so failed attempts do not overwrite earlier saved
                                // details.
                                MainActivity.putSData(Constants.USER_RECEIVER,
                                        receiverName);
                                MainActivity.putSData(
                                        Constants.USER_RECEIVER_ADDR,
                                        reciverAddr);
                                MainActivity.putSData(Constants.USER_TEL,
                                        receiverTel);
                                if (isAdded()) {
                                    android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.title_info)
                                            .setMessage(getResources().getString(R.string.msg_redeem_success))
                                            .setIcon(R.drawable.ic_report_black_24dp)
                                            .setPositiveButton(
                                                R.string.title_close,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int which) {
                                                        try {
                                                            // Clearing these static caches forces both history
                                                            // screens to reload and show the new redeem.
                                                            PointsHisFragment.loadMap = null;
                                                            RedeemHisFragment.loadMap = null;
                                                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                                            RedeemFragment redeemFragment = new RedeemFragment();
                                                            Bundle bundle = new Bundle();
                                                            // couponItem is passed back with its quantity
                                                            // already reduced, so the list screen can show the
                                                            // new stock.
                                                            bundle.putSerializable(Constants.COUPON_ENTITY_DETAIL, couponItem);
                                                            redeemFragment.setArguments(bundle);
                                                            transaction.replace(R.id.frame_container,redeemFragment);
                                                            transaction.commit();
                                                        } catch (ActivityNotFoundException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).setCancelable(false);
                                    alertDialog.show();
                                }
                            } else if ("1011".equals(responseCode)) {
                                if (isAdded()) {
                                    displayDialog(getResources().getString(R.string.title_info),
                                            getResources().getString(R.string.error_msg_coupon_deactive));
                                }
                                // The coupon is marked as out of stock locally and the user is
                                // sent back to the list while this screen is still shown; unlike
                                // the success path, this is not deferred behind a dialog.
                                couponItem.setGoodsQty(0);
                                MainActivity.putSData(Constants.USER_RECEIVER,
                                        receiverName);
                                MainActivity.putSData(
                                        Constants.USER_RECEIVER_ADDR,
                                        reciverAddr);
                                MainActivity.putSData(Constants.USER_TEL,
                                        receiverTel);

                                if (isAdded()) {
                                    FragmentTransaction transaction = getFragmentManager()
                                            .beginTransaction();
                                    RedeemFragment redeemFragment = new RedeemFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(
                                            Constants.COUPON_ENTITY_DETAIL,
                                            couponItem);
                                    redeemFragment.setArguments(bundle);
                                    transaction.replace(R.id.frame_container, redeemFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            } else if ("1010".equals(responseCode)) {
                                if (isAdded()) {
                                    displayDialog(
                                            getResources().getString(R.string.title_info),
                                            getResources()
                                                    .getString(R.string.error_msg_user_active));
                                }
                            } else if ("1012".equals(responseCode)) {
                                if (isAdded()) {
                                    displayDialog(
                                            getResources().getString(R.string.title_info),
                                            getResources().getString(
                                                    R.string.sd_notenough));
                                }
                            } else {
                                if (isAdded()) {
                                    displayDialog(
                                            getResources().getString(R.string.title_info),
                                            getResources().getString(
                                                    R.string.error_msg_redeem));
                                }
                            }
                        } catch (JSONException e) {
                            if (isAdded()) {
                                displayDialog(
                                        getResources().getString(R.string.title_info),
                                        getResources()
                                                .getString(
                                                        R.string.error_msg_format));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    displayDialog(getResources().getString(R.string.title_info),
                            getResources().getString(R.string.error_msg_network));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userNo", user_no);
                params.put("userToken", user_token);
                params.put("unid", unid);
                params.put("couponId", couponId);
                params.put("receiverName", receiverName);
                params.put("receiverTel", receiverTel);
                params.put("reciverAddr", reciverAddr);
                params.put("pickQty", pickQty);
                params.put("mailMethod", mailMethod);
                // The app version is sent with every redeem request.
                params.put("curVersion", getCurrentVersion());
                return params;
            }
        };
        // The shared tag lets every request queued under Constants.TAG be cancelled together.
        redeemCouponReq.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(redeemCouponReq);
    }

    /**
     * Loads an image into the given view through Volley.
     *
     * @param url
     * @param imageView
     */
    private void loadImgByVolley(String url, final ImageView imageView) {
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(R.mipmap.ic_launcher);
            }
        });
        request.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(request);
    }

    /**
     * Recomputes the displayed need and buy-back for a quantity. Both goodsPrice and buyBack must
     * be numeric strings, or parseInt throws. For example, a price of "200", a buy-back of "20"
     * and a quantity of 3 display $600 and $60, or $1100 and $60 under method "1".
     */
    public void needChanged(int value) {
        // Stored so that the submit path and the ad callback send this quantity.
        mPickQty = value;
        mPickTotalPoints = Integer.parseInt(couponItem.getGoodsPrice()) * value;
        mNeedPoints.setText("$" + calTotal());
        int buybackPoint = value * Integer.parseInt(couponItem.getBuyBack());
        mBackbuy.setText("$" + buybackPoint);
    }

    /**
     * True when the init snapshot of the balance covers price × quantity plus any mail surcharge.
     * An exact match counts as enough.
     */
    public Boolean enoughPoint() {
        if( mTotalPoints >= calTotal() ){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * The largest quantity the balance allows under the current method. Integer division rounds
     * down: a balance of 1250 at a price of 200 gives 6, or (1250 − 500) / 200 = 3 under "1". A
     * price of "0" would throw ArithmeticException.
     */
    private void setMaxNumber() {
        int max = mTotalPoints;
        if (mailMethod.equals("1")) {
            max = mTotalPoints - mailNeedPoints;
        }
        max = max / Integer.parseInt(couponItem.getGoodsPrice());
        mNumberPicker.setMax(max);
    }

    /**
     * Total cost of the current pick. The 500 surcharge is added once per redeem, not once per
     * item.
     */
    private int calTotal() {
        int total = mPickTotalPoints;
        if (mailMethod.equals("1")) {
            total = mPickTotalPoints + mailNeedPoints;
        }
        return total;
    }
}
