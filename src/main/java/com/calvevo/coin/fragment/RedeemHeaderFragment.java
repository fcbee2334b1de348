/*
 * Shows one coupon chosen for redemption, lets the user pick a quantity whose cost is checked
 * against the stored point total, and passes the coupon and quantity on to RedeemDetailFragment.
 * The coupon comes in as a serializable argument, or from saved state, and init must read it
 * before setMaxNumber and needChanged, because both parse its price. needChanged keeps mPickQty
 * and mPickTotalPoints in step with the picker, and calTotal, enoughPoint and setMaxNumber all add
 * the mail charge when mailMethod is "1". redeemCoupon posts the order and, on success, lowers the
 * stored points and the coupon's quantity, saves the receiver details and returns to
 * RedeemFragment. An interstitial ad may be shown on submit and is loaded again after it closes.
 */
package com.calvevo.coin.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
 * A simple {@link Fragment} subclass.
 */
public class RedeemHeaderFragment extends BaseFragment {

    private View view;
    private ImageView mItemImg;
    private TextView mItemName;
    private NumberPicker mNumberPicker;
    private TextView title_payment_method_1;
    private TextView title_payment_method_2;
    private TextView title_payment_method_3;
    private RelativeLayout layout_payment_method_1;
    private RelativeLayout layout_payment_method_2;
    private TextView payment_content;
    private Button  submit_btn;
    private TextView mNeedPoints;
    /**
     * Point total read from MainActivity storage in init; it is not refreshed while this fragment
     * lives.
     */
    private int mTotalPoints;
    private int signFlag;
    public String pid = "";
    /**
     * Coupon being redeemed; must be set from the arguments before any price is parsed, or
     * setMaxNumber throws a NullPointerException.
     */
    private GoodsEntity couponItem;
    /**
     * Starts at 1 to match the needChanged(1) call in init.
     */
    private int mPickQty = 1;
    private int mPickTotalPoints= 0;
    /**
     * Extra points charged when mailMethod is "1", added both to the cost and to the limit on
     * quantity.
     */
    private int mailNeedPoints = 500;
    public String mailMethod = "0";
    private InterstitialAd mInterstitialAd;
    public RedeemHeaderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_redeem_header, container, false);
        // A fragment made again from saved state finds its coupon there, as init cleared the
        // arguments.
        if (savedInstanceState != null && getArguments() == null)
            setArguments(savedInstanceState);

        // A new ad object is made and loaded each time the view is created, so the ad can be ready
        // by the time the user submits.
        mInterstitialAd = new InterstitialAd(getActivity());
        if(isAdded())
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
        init(view);
        // The listener reloads the ad after it closes or the user leaves the app, so a later
        // submit can show a fresh ad; the other callbacks do nothing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the coupon so that a fragment made again can put it back as its arguments in
        // onCreateView.
        outState.putSerializable(Constants.COUPON_ENTITY, couponItem);
    }

    private void init(View view) {
        mItemImg = this.view.findViewById(R.id.item_img);
        mItemName = this.view.findViewById(R.id.item_name);

        mNumberPicker = view.findViewById(R.id.number_picker);

        title_payment_method_1  = view.findViewById(R.id.title_payment_method_1);
        title_payment_method_2 = view.findViewById(R.id.title_payment_method_2);
        title_payment_method_3 = view.findViewById(R.id.title_payment_method_3);

        layout_payment_method_1 = view.findViewById(R.id.layout_payment_method_1);
        layout_payment_method_2 = view.findViewById(R.id.layout_payment_method_2);
        submit_btn = view.findViewById(R.id.submit);
        mNeedPoints = view.findViewById(R.id.point_need);

        payment_content = view.findViewById(R.id.payment_content);
        // Adds 3 pixels and multiplies line height by 1.2 for the payment text.
        payment_content.setLineSpacing(3f, 1.2f);

        mTotalPoints = MainActivity.getIData(Constants.TOTAL_POINTS, 0);
        // user_token, user_no and androidId are fields from BaseFragment, filled here for later
        // requests.
        user_token = MainActivity.getSData(Constants.USER_TOKEN,"");
        user_no = MainActivity.getSData(Constants.USER_NO,"");
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        // The arguments, or the saved state of a fragment made again, hold the coupon that
        // setMaxNumber and needChanged below read.
        if (this.getArguments() != null) {
            couponItem = (GoodsEntity)this.getArguments().getSerializable(Constants.COUPON_ENTITY);
            mItemImg.setImageURI(couponItem.getImgUri());
            if(isAdded())
                mItemName.setText(couponItem.goodsName+" ("+getResources().getString(R.string.btn_redeem)+"$"+couponItem
                     .goodsPrice + " " +  getResources().getString(R.string.title_sweatdollar)+")");
            mNeedPoints.setText("$"+couponItem.getGoodsPrice());

            // Clearing the arguments means a later saved state, not the old bundle, carries the
            // coupon.
            this.setArguments(null);
        }

        setMaxNumber();

        // Every picker change recomputes the cost shown, through needChanged.
        mNumberPicker.setValueChangedListener(new ValueChangedListener() {
            @Override
            public void valueChanged(int i, ActionEnum actionEnum) {
                needChanged(i);
            }
        });

        // Shows the cost of the starting quantity before the user touches the picker.
        needChanged(1);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The point check runs first; with too few points a dialog is shown and nothing
                // else happens.
                if(!enoughPoint()) {
                    if(isAdded())
                        displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.sd_notenough));
                    return;
                }
                // Navigation below goes ahead whether or not the ad was loaded and shown.
                if (mInterstitialAd.isLoaded()) {
                    signFlag = 0;
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                // Replaces this screen with the detail screen, handing over the coupon and the
                // picked quantity under "PICK_QTY"; the transaction is not added to the back
                // stack.
                FragmentTransaction transaction =getFragmentManager().beginTransaction();
                RedeemDetailFragment detailFragment = new RedeemDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.COUPON_ENTITY, couponItem);
                bundle.putInt("PICK_QTY", mPickQty);
                detailFragment.setArguments(bundle);
                transaction.replace(R.id.frame_container, detailFragment);
                transaction.commit();
            }
        });
    }

    /**
     * Every value is sent as a string form parameter; pickQty must hold a decimal integer, since
     * the success path parses it.
     */
    public void redeemCoupon(final String userNo, final String userToken, final String unid, final String couponId,final String receiverName,
                             final String receiverTel,final String reciverAddr,final String pickQty,final String mailMethod) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.REDEEM_COUPON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.getString("responseCode");
                            // The server's responseCode picks the outcome: "0000" success, "1011",
                            // "1010" and "1012" their own messages, anything else a general error.
                            if ("0000".equals(responseCode)) {
                                // The deduction uses calTotal, so it reflects this fragment's
                                // current picker total and mail setting, not the pickQty argument.
                                MainActivity.putIData(Constants.TOTAL_POINTS,
                                        MainActivity.getIData(Constants.TOTAL_POINTS, 0)-calTotal());
                                // Keeps the local stock count in line with the order, for example
                                // quantity 10 with pickQty "3" leaves 7.
                                couponItem.setGoodsQty(couponItem.getGoodsQty()-Integer.parseInt(pickQty));
                                // Saves the receiver details so later orders can reuse them.
                                MainActivity.putSData(Constants.USER_RECEIVER, receiverName);
                                MainActivity.putSData(Constants.USER_RECEIVER_ADDR, reciverAddr);
                                MainActivity.putSData(Constants.USER_TEL, receiverTel);
                                if(isAdded())
                                    new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.title_info)
                                        .setMessage(getResources().getString(R.string.msg_redeem_success))
                                        .setIcon(R.drawable.ic_report_black_24dp)
                                        .setPositiveButton(R.string.title_close, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                try {
                                                    // Setting loadMap to null makes RedeemHisFragment
                                                    // fetch the history again the next time it is
                                                    // created.
                                                    RedeemHisFragment.loadMap = null;
                                                    FragmentTransaction transaction =getFragmentManager().beginTransaction();
                                                    RedeemFragment redeemFragment = new RedeemFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable(Constants.COUPON_ENTITY_DETAIL, couponItem);
                                                    redeemFragment.setArguments(bundle);
                                                    transaction.replace(R.id.frame_container, redeemFragment);
                                                    // RedeemFragment receives the coupon under
                                                    // COUPON_ENTITY_DETAIL with its lowered quantity.
                                                    transaction.commit();

                                                } catch (ActivityNotFoundException anfe) {
                                                    anfe.printStackTrace();
                                                }

                                            }
                                        }).setCancelable(false).show();

                            } else if("1011".equals(responseCode)) {
                                if(isAdded())
                                    displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_coupon_deactive));

                                // Code 1011 marks the coupon as out of stock locally and still
                                // saves the receiver details before returning to the coupon list,
                                // while this screen is still shown.
                                couponItem.setGoodsQty(0);
                                MainActivity.putSData(Constants.USER_RECEIVER, receiverName);
                                MainActivity.putSData(Constants.USER_RECEIVER_ADDR, reciverAddr);
                                MainActivity.putSData(Constants.USER_TEL, receiverTel);
                                if(isAdded()) {
                                    FragmentTransaction transaction =getFragmentManager().beginTransaction();
                                    RedeemFragment redeemFragment = new RedeemFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(Constants.COUPON_ENTITY_DETAIL, couponItem);
                                    redeemFragment.setArguments(bundle);
                                    transaction.replace(R.id.frame_container, redeemFragment);
                                    // commitAllowingStateLoss does not throw if the activity state
                                    // was already saved while the request was running.
                                    transaction.commitAllowingStateLoss();
                                }

                            } else if("1010".equals(responseCode)) {
                                if(isAdded())
                                    displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_user_active));

                            }  else if("1012".equals(responseCode)) {
                                if(isAdded())
                                    displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.sd_notenough));

                            }  else {
                                if(isAdded())
                                    displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_redeem));

                            }
                        } catch (JSONException jsone) {
                            if(isAdded())
                                displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_format));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        if(isAdded())
                            displayDialog(getResources().getString(R.string.title_info), getResources().getString(R.string.error_msg_network));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userNo", userNo);
                params.put("userToken", userToken);
                params.put("unid", unid);
                params.put("couponId", couponId);
                params.put("receiverName", receiverName);
                params.put("receiverTel", receiverTel);
                params.put("reciverAddr", reciverAddr);
                params.put("pickQty", pickQty);
                params.put("mailMethod", mailMethod);

                return params;
            }
        };
        // The shared tag lets every request queued under Constants.TAG be cancelled together.
        postRequest.setTag(Constants.TAG);
        // The request joins the queue shared by the whole application.
        MyApplication.getHttpQueues().add(postRequest);
    }

    /**
     * Fetches a picture into the given view; the 0, 0 sizes ask Volley not to scale the bitmap
     * down, RGB_565 uses two bytes per pixel, and the launcher icon stands in on error.
     */
    private void loadImgByVolley(String imgUrl,final ImageView view) {
        ImageRequest imgRequest = new ImageRequest(imgUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        view.setImageBitmap(response);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.setImageResource(R.mipmap.ic_launcher);
            }
        });
        imgRequest.setTag(Constants.TAG);
        MyApplication.getHttpQueues().add(imgRequest);
    }

    public void needChanged(int i) {
        mPickQty = i;
        // Cost before mail charge, for example quantity 3 at price "300" gives 900; the price must
        // parse as an integer.
        mPickTotalPoints = i * Integer.parseInt(couponItem.getGoodsPrice());
        mNeedPoints.setText("$"+calTotal());
        int buyBack = Integer.parseInt(couponItem.getBuyBack());
    }

    /**
     * For example 1200 stored points against a cost of 1100 returns true; equal values also pass.
     */
    public Boolean enoughPoint() {
        if(mTotalPoints >= calTotal()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Caps the picker so its top value is affordable; with 1200 points, mailMethod "1" and price
     * 300, maxTotal is 700 and the cap is 700 / 300 = 2.
     */
    private void setMaxNumber() {
        int maxTotal = mTotalPoints;
        if(mailMethod.equals("1")) {
            maxTotal = mTotalPoints - mailNeedPoints;
        }
        // Integer division rounds toward zero, so 400 points at price 500 give 0, and a price of
        // "0" would throw ArithmeticException.
        int maxNum = maxTotal / Integer.parseInt(couponItem.getGoodsPrice());
        mNumberPicker.setMax(maxNum);
    }

    /**
     * For example a picker total of 600 with mailMethod "1" gives 600 + 500 = 1100; any other
     * mailMethod returns 600.
     */
    private int calTotal() {
        int total = mPickTotalPoints;
        if(mailMethod.equals("1")) {
            total = mPickTotalPoints+mailNeedPoints;
        }
        return total;
    }

}
