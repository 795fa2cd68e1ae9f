/*
 * Runs a payment screen between nearby devices over Nearby Messages. The receiving side broadcasts
 * its user id with an optional amount. The paying side shows each nearby receiver as a bubble,
 * asks for a PIN and sends the payment through HttpServerDelegate. smartMode (0 idle, 1 receiving,
 * 2 paying) decides how the shared MessageListener treats each found message, and the static
 * GoogleApiClient, published Message and listener are shared by every instance and rebuilt across
 * onStart and onStop. Server replies arrive through the SmartPayInterface callbacks, each of which
 * moves to the UI thread before touching views, and a paid receiver is told through an
 * "Accept#<id>@<name>" broadcast.
 */
package com.torneza.giftcard.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.material.snackbar.Snackbar;
import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.events.SmartPayEventDispatcher;
import com.torneza.giftcard.events.SmartPayInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.utils.HiddenPassTransformationMethod;
import com.torneza.giftcard.utils.WaveLayout;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartPayFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SmartPayInterface {
    TextView btnPay, btnReceive;
    ImageView backButton, backButton1, btnAccept, btnReject;
    ConstraintLayout receiverLayout;
    ConstraintLayout receiverSuccessLayout;
    /**
     * Static so that the static showSnackbar can reach it; it is also the container that receives
     * and later loses the receiver bubbles.
     */
    public static ConstraintLayout mRootContainer;
    TextView txtUserId, txtUserName, btnCancel, waveText, btnDone, txtPayerName;
    public AlertDialog dialog;
    TextView txtAmount;
    EditText edtAmount;
    private WaveLayout waveLayoutReceive;
    ConstraintLayout waveConstraintLayout;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * One shared progress indicator: shown when a PIN is submitted and hidden again by the PIN
     * check and payment replies.
     */
    public static CShowProgress cShowProgress = CShowProgress.getInstance();
    Button btnSubmit;
    EditText pinDigit1, pinDigit2, pinDigit3, pinDigit4;
    HttpServerDelegate httpObj = null;
    String userGroup = "", userId = "", userName = "";
    /**
     * 0 means idle, 1 means broadcasting as a receiver, 2 means listening as a payer; onFound,
     * onConnected and the cancel handler all branch on it.
     */
    int smartMode = 0;
    private static final int REQUEST_RESOLVE_ERROR = 1002;
    /**
     * Shared by all instances; onStop sets it to null and buildGoogleApiClient rebuilds it, so it
     * is non-null only between a build and the next onStop.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * The last message handed to publishMessage, kept so unpublish can withdraw it; each publish
     * replaces it.
     */
    private static Message mPubMessage;
    public static final String MESSAGE_TYPE = "Message";
    private static MessageListener mMessageListener;
    int[] ids;
    /**
     * The next free view id for receiver views, and also how many such views exist, since each
     * bubble uses two consecutive ids starting at 0.
     */
    int receiverId = 0;
    int receiverBackground = R.drawable.blue_round_shape;
    /**
     * Horizontal and vertical bias for the next bubble; 0.5/0.5 sits inside the excluded centre
     * box, so the first placement always draws new random values.
     */
    float x = (float) 0.5;
    float y = (float) 0.5;
    MediaPlayer mp;
    String receivedMessage = "";
    // The message of each receiver found, by its user id, so each bubble carries its own amount.
    Map<String, String> receivedMessages = new HashMap<>();

    /**
     * Ids that already have a bubble, so repeated sightings of the same device add no duplicates;
     * tapping a bubble removes its id again.
     */
    List<String> receiversList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_pay, container, false);

        btnPay = (TextView) view.findViewById(R.id.pay);
        btnReceive = (TextView) view.findViewById(R.id.receive);
        backButton = (ImageView) view.findViewById(R.id.back_arrow);
        mRootContainer = (ConstraintLayout) view.findViewById(R.id.parentLayout);
        receiverLayout = (ConstraintLayout) view.findViewById(R.id.receiverLayout);
        txtUserId = (TextView) view.findViewById(R.id.user_id);
        txtUserName = (TextView) view.findViewById(R.id.user_name);
        edtAmount = (EditText) view.findViewById(R.id.amount);
        btnAccept = (ImageView) view.findViewById(R.id.accept);
        btnReject = (ImageView) view.findViewById(R.id.reject);
        waveLayoutReceive = (WaveLayout)view.findViewById(R.id.receive_pulse);
        waveConstraintLayout = (ConstraintLayout) view.findViewById(R.id.receive_layout);
        btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        waveText = (TextView)view.findViewById(R.id.waveText);
        btnDone = (TextView)view.findViewById(R.id.done);
        txtPayerName = (TextView)view.findViewById(R.id.payer_name);
        receiverSuccessLayout = (ConstraintLayout)view.findViewById(R.id.receive_success_layout);
        backButton1 = (ImageView) view.findViewById(R.id.back_arrow1);

        // Hands this fragment, as its SmartPayInterface, to the dispatcher.
        SmartPayEventDispatcher eventDispatcher = new SmartPayEventDispatcher();
        eventDispatcher.setListener(SmartPayFragment.this);
        // Must run before the click handlers below can fire, since they all call
        // mGoogleApiClient.isConnected().
        buildGoogleApiClient();
        buildMessageListener();
        // Played when a real receiver bubble appears and when a receiver learns it was paid.
        mp = MediaPlayer.create(getContext(), R.raw.receive_sound);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        backButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Performs the cancel handler first so publishing and subscribing stop before the
                // fragment leaves.
                btnCancel.performClick();
                getFragmentManager().popBackStack();
            }
        });




        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCancel.performClick();
                getFragmentManager().popBackStack();
            }
        });

        waveLayoutReceive.start();
        btnReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveText.setText("Receive");
                // Stays disabled while the request popup is open; the popup's close button enables
                // it again.
                btnReceive.setEnabled(false);
                showRequestPopup();
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveText.setText("Pay");
                btnPay.setVisibility(View.GONE);
                btnReceive.setVisibility(View.GONE);
                waveConstraintLayout.setVisibility(View.VISIBLE);

                // Set before the connection check so that, if the client is still connecting,
                // onConnected sees a non-zero mode and subscribes then.
                smartMode = 2;
                if (mGoogleApiClient.isConnected()) {
                    subscribe();
                }
                // playSound 0 builds a hidden bubble with ids 0 and 1, so real receivers found
                // afterwards start at id 2.
                createReceiverButton(receiverId, "Demo", "##Demo", userGroup, userId, 0);
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMoney();
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiverLayout.setVisibility(View.GONE);

                // Only unpublishes when something was published earlier.
                if(mGoogleApiClient.isConnected() && mPubMessage!=null) {
                     unpublish();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before receiverId is reset, because the removal loop walks ids below
                // it.
                removeAllreceivers();
                receiverId = 0;
                waveConstraintLayout.setVisibility(View.GONE);
                // Both modes stop the same way: withdraw any published message, stop listening,
                // then return to the idle UI.
                if(smartMode == 1) {
                    if (mGoogleApiClient.isConnected()) {
                        if (mPubMessage != null)
                            unpublish();
                        unsubscribe();
                    }
                }else if(smartMode == 2){
                    if(mGoogleApiClient.isConnected()) {
                        if(mPubMessage!=null)
                            unpublish();
                        unsubscribe();
                    }
                }
                btnReceive.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                btnPay.setEnabled(true);
                btnReceive.setEnabled(true);
                // Back to 0 so a later onConnected does not subscribe again.
                smartMode = 0;
            }
        });
        // The listeners above use httpObj only when they fire, which is after this assignment.
        httpObj = new HttpServerDelegate(getActivity());
        return view;
    }


    @Override
    public void onDestroyView() {
        // MediaPlayer.create gives null when the sound cannot be opened.
        if (mp != null)
            mp.release();
        super.onDestroyView();
    }

    /**
     * Removes every view created by createReceiverButton by walking ids 0 to receiverId-1. For
     * example, after the demo bubble and one real receiver, receiverId is 4 and ids 0 to 3 (two
     * bubbles and their labels) are removed. Tapped bubbles are only hidden, so they are still
     * found and removed here.
     */
    public void removeAllreceivers() {
        for(int i=0;i<receiverId;i++) {
            TextView btnReceiver = mRootContainer.findViewById(i); // set by ID
            ConstraintLayout layout = (ConstraintLayout) btnReceiver.getParent();
            layout.removeView(btnReceiver);
        }
    }


    /**
     * Adds a round bubble showing the first letter of name, with the full name below it, at a
     * random spot in mRootContainer. Clicking the bubble fills the receiver panel from message,
     * expected as "id#amount#name", and stores usergroup, the id and the name in the fields that
     * the PIN and payment steps read later. Callers pass receiverId as viewId, and receiverId is
     * advanced once per view.
     */
    public void createReceiverButton(int viewId, String name, String message, String usergroup, String userId, int playSound){

        ConstraintSet set = new ConstraintSet();
        // Starts from the container's current constraints, so applying the set keeps earlier
        // bubbles in place.
        set.clone(mRootContainer);
        if(playSound!=0)
            mp.start();
        TextView button = new TextView(getContext());
        // Uses the first character after trimming, so a name that is empty after trimming throws
        // here.
        button.setText(""+name.trim().charAt(0));
        button.setBackgroundResource(receiverBackground);

        Random rnd = new Random();
        // Random opaque tint per bubble; the tint call exists only from API 21, so older devices
        // keep the plain shape colour.
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            button.setBackgroundTintList(ColorStateList.valueOf(color));
        button.setId(viewId);
        // Advanced right after each setId, so when viewId equals receiverId it stays one past the
        // highest id used.
        receiverId++;
        button.setTextColor(getResources().getColor(R.color.whiteText));
        // Pinning all four sides to the parent centres the bubble; the biases set below then move
        // it within the container.
        set.connect(button.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,0);
        set.connect(button.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(button.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(button.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);

        TextView txtName = new TextView(getContext());
        txtName .setText(name);
        txtName .setId(viewId + 1);
        receiverId++;
        txtName.setTextColor(getResources().getColor(R.color.darkBlackText));
        set.connect(txtName.getId(), ConstraintSet.TOP, button.getId(), ConstraintSet.BOTTOM, 0);
        set.connect(txtName.getId(), ConstraintSet.RIGHT, button.getId(), ConstraintSet.RIGHT, 0);
        set.connect(txtName.getId(), ConstraintSet.LEFT, button.getId(), ConstraintSet.LEFT, 0);
        // pick a random position that keeps clear of the centre and the top and bottom edges
        while(true)  {
            // For example, the starting 0.5/0.5 lies in the box x 0.35–0.65 and y 0.40–0.70, so
            // both values are drawn again.
            if ((x>0.35F && x<0.65F) && ((y > 0.40F && y < 0.7F))){
                x = (float) (Math.random());
                y = (float) (Math.random());
            }else {
                while (true) {
                    // y is kept only in 0.15–0.40 or 0.70–0.85. For example, y 0.9 is redrawn, and
                    // y 0.3 is accepted with whatever x was drawn.
                    if ((y > 0.40F && y < 0.7F) || (y < 0.15F) || (y > 0.85)) {
                        y = (float) (Math.random());
                    } else {
                        set.setHorizontalBias(button.getId(), x);
                        set.setVerticalBias(button.getId(), y);
                        break;
                    }
                }
                break;
            }
        }


        // Fixed 180-pixel square for the bubble; the name label sizes to its text.
        set.constrainHeight(button.getId(), 180);
        set.constrainWidth(button.getId(), 180);
        set.constrainHeight(txtName.getId(), ConstraintSet.WRAP_CONTENT);
        set.constrainWidth(txtName.getId(), ConstraintSet.WRAP_CONTENT);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(20);
        txtName.setGravity(Gravity.CENTER);
        mRootContainer.addView(button);
        mRootContainer.addView(txtName);
        // Applied after addView, because the set can only constrain views already in the
        // container.
        set.applyTo(mRootContainer);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A message of 10 or more characters must split into id, amount and name.
                // "1234567890#100.00#Name" gives three parts and passes, while 10+ characters with
                // fewer than two '#' stop the click.
                if(message.length()>=10 && message.split("#", 3).length < 3)
                    return;
                receiverLayout.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                txtName.setVisibility(View.GONE);
                // These fields, not the locals in getUserName, are what isValidPinResponse and
                // getTransferMoneyJSON send and broadcast.
                userGroup = usergroup;
                userName = name;
                // For example, "1234567890#100.00#Name" shows "Name" and amount "SAR 100.00". A
                // receiver that skipped the amount gives "1234567890##Name", so mymsg[1] is empty
                // and the amount field is cleared.
                if(message.length()>10) {
                    String[] mymsg = message.split("#", 3);
                    txtUserName.setText(mymsg[2]);
                    userName = mymsg[2];
                    txtUserId.setText(userId);
                    // When no separate id was passed, the id comes from the first field of the
                    // message.
                    if(userId.length()==0) {
                        txtUserId.setText(mymsg[0]);
                        SmartPayFragment.this.userId = mymsg[0];
                    } else

                        SmartPayFragment.this.userId = userId;
                    if(mymsg[1].length()>0)
                        edtAmount.setText("SAR "+mymsg[1]);
                    else
                        edtAmount.setText("");
                }else if(message.length()==10){
                    String[] mymsg = message.split("#", 3);
                    txtUserName.setText(mymsg[2]);
                    userName = mymsg[2];
                    txtUserId.setText(userId);

                    if(userId.length()==0) {
                        txtUserId.setText(mymsg[0]);
                        SmartPayFragment.this.userId = mymsg[0];
                    } else
                        SmartPayFragment.this.userId = userId;
                    edtAmount.setText("");
                }

                // Lets the same receiver make a fresh bubble if it is found again.
                receiversList.remove(SmartPayFragment.this.userId);
            }
        });
        // The hidden path, used by the demo bubble, gets no sound and no reset of x and y.
        if(playSound == 0) {
            set.applyTo(mRootContainer);
            button.setVisibility(View.GONE);
            txtName.setVisibility(View.GONE);
        } else {
            // Putting the biases back inside the centre box makes the next call draw a new
            // position instead of reusing this one.
            this.x = (float) 0.5;
            this.y = (float) 0.6;
        }

    }

    /**
     * Keeps one static client; onStop sets it to null so that the next onStart builds a new one.
     */
    private void buildGoogleApiClient() {
        if (mGoogleApiClient != null) {
            return;
        }
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Nearby.MESSAGES_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private void buildMessageListener() {
        // Rebuilt on every onCreateView, so the static listener always belongs to the newest view;
        // unsubscribe must be passed this same object.
        mMessageListener = new MessageListener() {
            @Override
            public void onFound(Message message) {
                // As a receiver, only confirmation messages matter; broadcasts from other
                // receivers fail the "Accept" check and are ignored.
                if(smartMode == 1) {
                    receivedMessage = SmartPayFragment.fromNearbyMessage(message);

                    // For example, "Accept#1234567890@Name" splits into "Accept#1234567890" and
                    // "Name", and then into "Accept" and "1234567890".
                    String[] msgRes = receivedMessage.split("@", 2);
                    String[]  result = msgRes[0].split("#", 2);
                    if(msgRes.length == 2 && result.length == 2 && result[0].equals("Accept")) {
                        // Only a confirmation naming this device's own user id counts as being
                        // paid.
                        if(result[1]!=null && result[1].equals(httpObj.getUserId())) {
                            mp.start();
                            txtPayerName.setText(msgRes[1] + " is now paid you");
                            receiverSuccessLayout.setVisibility(View.VISIBLE);
                            // Stops broadcasting and listening once paid, so the success screen is
                            // shown a single time per session.
                            if (mGoogleApiClient.isConnected()) {
                                if (mPubMessage != null)
                                    unpublish();
                                unsubscribe();
                            }
                        }
                    }
                }else if(smartMode == 2) {
                    receivedMessage = SmartPayFragment.fromNearbyMessage(message);
                    // For a receiver broadcast, parts[0] is the receiver's user id; for a
                    // confirmation between other devices, it is "Accept".
                    String parts[] = receivedMessage.split("#", 2);
                    // Stored by sender id because getUserName later looks up the original message
                    // by the mobile number in the server reply.
                    receivedMessages.put(parts[0], receivedMessage);
                    if(parts[0].equals("Accept"))  {

                    }else {
                        // Messages of 10 or more characters trigger the same lookup; shorter ones
                        // are only stored.
                        if (receivedMessage.length() > 10) {
                            if(AlfarisPocketDto.isNetworkAvailableExt(getActivity())){
                                // Network calls run off the UI thread, and the reply comes back
                                // through a SmartPayInterface callback.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        httpObj.connectServer(48, new Object[]{parts[0]});
                                    }
                                }).start();
                            }else
                                alert.showAlertDialog(getActivity(),getString(R.string.app_name), "Network Error!!!", true);
                        }
                        else if (receivedMessage.length() == 10) {

                            if(AlfarisPocketDto.isNetworkAvailableExt(getActivity())){
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        httpObj.connectServer(48, new Object[]{parts[0]});
                                    }
                                }).start();
                            }else
                                alert.showAlertDialog(getActivity(),getString(R.string.app_name), "Network Error!!!", true);
                        }
                    }

                }

            }

            @Override
            public void onLost(Message message) { }
        };
    }

    /**
     * Publishes text as the new mPubMessage and reports the result in a snackbar. It does not
     * withdraw the previously published message.
     */
    public static void publishMessage(String message) {

        mPubMessage = newNearbyMessage(message);
        Nearby.Messages.publish(mGoogleApiClient, mPubMessage)
                .setResultCallback(new ResultCallback<Status>() {

                    @Override
                    public void onResult(@NonNull Status status) {
                        if(status.isSuccess()) {
                            showSnackbar("Message Sent");
                        } else {
                            showSnackbar("Could not send message");
                        }
                    }
                });
    }

    public static Message newNearbyMessage(String message) {
        // UTF-8 bytes under the type "Message"; fromNearbyMessage reverses this.
        return new Message(message.getBytes(Charset.forName("UTF-8")), MESSAGE_TYPE);

    }

    public static String fromNearbyMessage(Message message) {
        // Android's default charset is UTF-8, so this decodes the content and trims spaces around
        // it; the second conversion gives back the same text.
        String str = new String(message.getContent()).trim();
        return new String(str.getBytes(Charset.forName("UTF-8")));
    }

    public static void showSnackbar(final String text) {
        // Does nothing when no view has been created yet.
        if (mRootContainer != null) {
            Snackbar.make(mRootContainer, text, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // the client is released in onStop, so build it again when needed
        buildGoogleApiClient();
        // connect is skipped when already connected, for example when onCreateView and onStart
        // build the same client.
        if(!mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Withdraws and unsubscribes before disconnecting, since the Nearby calls need the
        // connected client.
        if(mGoogleApiClient.isConnected()) {
            if(mPubMessage!=null)
                unpublish();
            unsubscribe();
            mGoogleApiClient.disconnect();
        }
        // Forces onStart to build a new client, which is also why the guard in
        // buildGoogleApiClient checks for null.
        mGoogleApiClient = null;
        super.onStop();
    }

    private void  unsubscribe(){
        Nearby.Messages.unsubscribe(mGoogleApiClient, mMessageListener);
    }

    private void unpublish() {
        Nearby.Messages.unpublish(mGoogleApiClient, mPubMessage);
    }

    /**
     * Packs a digit string into bitPerChar-bit codes via toValue. With 4 bits, "12.5" becomes 0001
     * 0010 1110 0101, that is bytes 0x12 and 0xE5. An odd length is padded with 1 bits to a full
     * byte.
     */
    byte[] encode(String source, int bitPerChar) {

        int len = source.length();

        // Integer division happens before ceil. For 3 characters at 4 bits, 12/8 gives 1, and the
        // odd-length case adds the second byte.
        int ceil = (int) Math.ceil(len * bitPerChar / 8);
        byte[] bytes = new byte[len % 2 != 0 ? ceil + 1 : ceil];
        char[] chars = new char[len];
        source.getChars(0, len, chars, 0);

        String destString = new String("");
        for (int i = 0; i < len; ++i) {
            // change to binary
            String strBinary = Integer.toBinaryString(toValue(chars[i]));
            // pad with leading zeros
            while (strBinary.length() % bitPerChar != 0) {
                strBinary = "0" + strBinary;
            }
            destString += strBinary;
        }

        // For "123", the 12 bits 000100100011 get "1111" appended, giving bytes 0x12 and 0x3F.
        while (destString.length() % 8 != 0) {
            destString += "1";
        }

        Integer ojb = new Integer(0);
        int i = 0;
        // Each 8-bit group is parsed in base 2; byteValue keeps the low 8 bits, so 229 is stored
        // as -27.
        while (i < destString.length()) {
            ojb = Integer.valueOf(
                    destString.substring(i, i + 8), 2);
            bytes[i / 8] = ojb.byteValue();
            i += 8;
        }

        return bytes;
    }

    /**
     * Reverses encode: expands each byte to 8 bits, drops one trailing "1111" pad, then turns each
     * bitPerChar group back into a character with toChar. Bytes 0x12 0x3F become "123".
     */
    String decode(byte[] inputBytes, int bitPerChar) {
        String destString = new String("");

        // Initialize a dest string which will collect the binary strings
        String collectedBinString = new String("");
        // Create a int object which will hold a byte value in the iteration
        Integer byteValue = new Integer(0);
        for (int i = 0; i < inputBytes.length; i++) {
            // Shifts negative bytes into 0–255, for example -27 to 229, so toBinaryString gives
            // the bits "11100101".
            byteValue = (int) inputBytes[i] < 0 ? ((int) inputBytes[i]) + 256 : (int) inputBytes[i];
            String str = Integer.toBinaryString(byteValue);
            while (str.length() % 8 != 0) {
                str = "0" + str;
            }
            collectedBinString += str;
        }

        // trimming of the trailing 1's
        if (collectedBinString
                .endsWith("1111")) {
            collectedBinString = collectedBinString
                    .substring(0, collectedBinString.length() - 4);
        }

        int i = 0;
        while (i < collectedBinString.length()) {
            destString += toChar(Integer.valueOf(
                    collectedBinString.substring(i, i + bitPerChar), 2));
            i += bitPerChar;
        }

        return destString;
    }

    /**
     * Maps codes 0–9 to their digits and 14 to '.'; any other value gives '0'.
     */
    char toChar(int val) {
        char out = '0';
        switch (val) {
            case 0x0:
                out = '0';
                break;
            case 0x1:
                out = '1';
                break;
            case 0x2:
                out = '2';
                break;
            case 0x3:
                out = '3';
                break;
            case 0x4:
                out = '4';
                break;
            case 0x5:
                out = '5';
                break;
            case 0x6:
                out = '6';
                break;
            case 0x7:
                out = '7';
                break;
            case 0x8:
                out = '8';
                break;
            case 0x9:
                out = '9';
                break;
            case 0xE:
                out = '.';
                break;
        }
        return out;
    }

    /**
     * Reverse of toChar: digits map to 0–9 and '.' maps to 14; any other character becomes 0.
     */
    int toValue(char ch) {
        int out = 0;
        switch (ch) {
            case '0':
                out = 0x0;
                break;
            case '1':
                out = 0x1;
                break;
            case '2':
                out = 0x2;
                break;
            case '3':
                out = 0x3;
                break;
            case '4':
                out = 0x4;
                break;
            case '5':
                out = 0x5;
                break;
            case '6':
                out = 0x6;
                break;
            case '7':
                out = 0x7;
                break;
            case '8':
                out = 0x8;
                break;
            case '9':
                out = 0x9;
                break;
            case '.':
                out = 0xE;
                break;
        }
        return out;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        showSnackbar("Connected successfully");
        // Restarts listening after a reconnect when a pay or receive session was active, including
        // one started while the client was still connecting.
        if (smartMode != 0)
            subscribe();
    }

    private void subscribe() {
        // Makes the cancel button visible as soon as a subscription starts.
        btnCancel.setVisibility(View.VISIBLE);
    Nearby.Messages.subscribe(mGoogleApiClient, mMessageListener)
            .setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if(status.isSuccess()) {
                        showSnackbar("Started to receiving");
                    }
                    else {
                        showSnackbar("Could not receive");
                    }
                }
            });
}

    @Override
    public void onConnectionSuspended(int i) {
        showSnackbar("Connection suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Lets Play services show its own fix-up screen; the result is checked in onActivityResult
        // under REQUEST_RESOLVE_ERROR.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
            } catch (Exception e) {
                e.printStackTrace();  }
        } else {
            AlfarisPocketDto.debug("ExampleCo", "GoogleApiClient connection failed");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the default handling.
        if (requestCode !=
                REQUEST_RESOLVE_ERROR) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // The user resolved the problem, so the connection is tried again.
            mGoogleApiClient.connect();
        } else {
            AlfarisPocketDto.debug("ExampleCo", "GoogleApiClient connection failed. Unable to resolve.");
        }
    }


    /**
     * Shows the receiver's amount popup. Request broadcasts "id#amount", skip broadcasts "id#"
     * with no amount, and close only re-enables the buttons. Both broadcasting paths switch to
     * mode 1 and show the waiting animation.
     */
    public void showRequestPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.smartpay_request_dialog, null);
        txtAmount = (TextView) dialogView.findViewById(R.id.amount);
        Button request = (Button) dialogView.findViewById(R.id.request);
        Button skip = (Button) dialogView.findViewById(R.id.skip);
        ImageView closeButton = (ImageView) dialogView.findViewById(R.id.close_button);
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String amount = txtAmount.getText().toString();
                // Nothing is published while the amount is empty.
                if (amount.isEmpty())
                    Toast.makeText(getContext(), "Amount is empty", Toast.LENGTH_SHORT).show();
                else {
                    if(AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
                        btnCancel.setVisibility(View.VISIBLE);
                        smartMode = 1;
                        dialog.dismiss();
                        // parseInt needs a whole number, and "#.00" always prints two decimals:
                        // 100 becomes "100.00", and 0 becomes ".00".
                        int a = Integer.parseInt(amount);
                        DecimalFormat fmt = new DecimalFormat("#.00");
                        String message = httpObj.getUserId() + "#" + fmt.format(a);
                        SmartPayFragment.publishMessage(message);
                        waveConstraintLayout.setVisibility(View.VISIBLE);
                        btnPay.setVisibility(View.GONE);
                        btnReceive.setVisibility(View.GONE);
                        // If the client is not connected yet, onConnected subscribes because
                        // smartMode is already 1.
                        if(mGoogleApiClient.isConnected()) {
                            subscribe();
                        }
                    }else
                        alert.showAlertDialog(getActivity(),getString(R.string.app_name), "Network Error!!!", true);
                }

            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                btnCancel.setVisibility(View.VISIBLE);
                smartMode = 1;
                // The payer sees this as an empty amount field after its bubble is tapped.
                String message = httpObj.getUserId() + "#";
                publishMessage(message);
                waveConstraintLayout.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.GONE);
                btnReceive.setVisibility(View.GONE);
                if(mGoogleApiClient.isConnected()) {
                    subscribe();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Undoes the disabling done by the receive button.
                btnPay.setEnabled(true);
                btnReceive.setEnabled(true);
            }
        });
        builder.setView(dialogView);

        dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the popup; only its own buttons or back do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    /**
     * Shows the PIN dialog for the selected receiver and sends the four digits for checking. Its
     * reply goes through isValidPin to isValidPinResponse, which starts the payment. The dialog is
     * stored in the shared dialog field, so the payment reply handlers can dismiss it.
     */
    public void sendMoney(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.popup_pin_enter, null);
        pinDigit1 = (EditText) dialogView.findViewById(R.id.et1);
        pinDigit2 = (EditText) dialogView.findViewById(R.id.et2);
        pinDigit3 = (EditText) dialogView.findViewById(R.id.et3);
        pinDigit4 = (EditText) dialogView.findViewById(R.id.et4);

        // Each watcher moves focus between the four boxes as digits are typed or deleted.
        pinDigit1.addTextChangedListener(new GenericTextWatcher(pinDigit1));
        pinDigit2.addTextChangedListener(new GenericTextWatcher(pinDigit2));
        pinDigit3.addTextChangedListener(new GenericTextWatcher(pinDigit3));
        pinDigit4.addTextChangedListener(new GenericTextWatcher(pinDigit4));

        pinDigit1.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit2.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit3.setTransformationMethod(new HiddenPassTransformationMethod());
        pinDigit4.setTransformationMethod(new HiddenPassTransformationMethod());

        pinDigit1.requestFocus();

        btnSubmit = (Button) dialogView.findViewById(R.id.submit);
        ImageView backArrow = (ImageView) dialogView.findViewById(R.id.back_arrow);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block repeat submits while a request is in flight; each failure path
                // enables it again.
                btnSubmit.setEnabled(false);
                // An empty box shortens the joined string, so any unfilled box fails the length
                // check below.
                final String pin = pinDigit1.getText().toString() + pinDigit2.getText().toString() + pinDigit3.getText().toString() + pinDigit4.getText().toString();

                if (pin.length() < 4) {
                    Toast.makeText(getContext(), "Please Enter 4 digit Pin", Toast.LENGTH_SHORT).show();
                    btnSubmit.setEnabled(true);
                }else {
                    if(AlfarisPocketDto.isNetworkAvailableExt(getContext())) {
                        // Hidden again by isValidPinResponse on failure, or by the payment reply
                        // handlers.
                        cShowProgress.showProgress(getActivity());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                httpObj.connectServer(49, new Object[]{pin});
                            }
                        }).start();
                    }else {
                        btnSubmit.setEnabled(true);
                        alert.showAlertDialog(getContext(),getString(R.string.app_name), "Network Error!!!", true);
                    }
                }
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setView(dialogView);

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    @Override
    public void getUserName(final String userNameResp) {
        // With no activity (fragment detached) the reply is dropped.
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This receiver's own values: the fields keep the receiver the user chose.
                    String userName = "", userId = "", userGroup = "";
                    try {
                        cShowProgress.hideProgress();
                        JSONObject obj = new JSONObject(userNameResp);
                        if (obj.has("name"))
                            userName = obj.getString("name");
                        if (obj.has("mobile"))
                            userId = obj.getString("mobile");
                        if (obj.has("group"))
                            userGroup = obj.getString("group");

                        // A device already shown is skipped; the set entry is cleared when its
                        // bubble is tapped.
                        if(!receiversList.contains(userId)) {
                            receiversList.add(userId);
                            // Joins the stored broadcast with the name. For example,
                            // "1234567890#100.00" plus "#Name" gives the three-part message the
                            // bubble expects. A reply without "name" throws and is caught below,
                            // so no bubble is made.
                            createReceiverButton(receiverId, obj.getString("name"), receivedMessages.get(userId) + "#" + obj.getString("name"), userGroup, userId, 1);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void isValidPin(final String validPinRes) {
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isValidPinResponse(validPinRes);
                }
            });
        }
    }

    /**
     * On a "Success" status (any letter case), pays the selected receiver on a background thread
     * with the id, group and amount chosen when its bubble was tapped. Otherwise it re-enables
     * submit, hides progress and shows the server message.
     */
    private void isValidPinResponse(String pinRes) {
        try {
            JSONObject obj = new JSONObject(pinRes);
            if (obj.getString("status").equalsIgnoreCase("Success")) {
                if(AlfarisPocketDto.isNetworkAvailableExt(getContext())) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // "SAR 100.00" becomes "100.00"; an empty amount is sent as an empty
                            // string.
                            String amount = edtAmount.getText().toString();
                            if(amount.contains("SAR"))
                                amount = amount.replace("SAR ", "").replace(" ","");
                            // group "2" is paid as a merchant, everyone else gets a transfer
                            if(userGroup.equals("2"))
                                httpObj.connectServer(51,new Object[]{userId, amount, "", "", "", ""});
                            else
                                httpObj.connectServer(50,new Object[]{userId, amount, "", ""});
                        }
                    }).start();

                }else{
                    // Lets the user retry after the network returns.
                    btnSubmit.setEnabled(true);
                    cShowProgress.hideProgress();
                    alert.showAlertDialog(getContext(),getString(R.string.app_name), "Network Error!!!", true);
                }
            }else {
                btnSubmit.setEnabled(true);
                cShowProgress.hideProgress();
                String message = obj.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void transferMoney(final String transferMoneyRes) {
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getTransferMoneyJSON(transferMoneyRes);
                }
            });
        }
    }

    /**
     * Handles the transfer reply: closes the PIN dialog and hides progress. On success it
     * broadcasts a confirmation and shows the server message; on failure it only shows the
     * message.
     */
    public void getTransferMoneyJSON(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if(dialog!=null && dialog.isShowing())
                dialog.dismiss();
            cShowProgress.hideProgress();
            if (obj.getString("status").equalsIgnoreCase("success")) {
                // For example, "Accept#1234567890@Payer". The receiver's listener in mode 1 splits
                // this and compares 1234567890 with its own id.
                publishMessage("Accept#"+userId+"@"+httpObj.getUserName());
                String resp = obj.getString("message");
                showSuccesMsg(resp);
            } else {
                String message = obj.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable dialog whose Ok button is the only way out; it leaves the screen.
     */
    private void showSuccesMsg(String msg){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Not cancelable
        alertDialog.setCancelable(false);

        // Setting Icon to Dialog
        alertDialog.setIcon(R.mipmap.ic_launcher);

        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_name);

        // Setting Dialog Message
        alertDialog.setMessage(msg);

        // Setting "Ok" Button
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Popping the fragment runs onStop, which withdraws the confirmation broadcast and
                // disconnects.
                getFragmentManager().popBackStack();
            }
        });
        alertDialog.show();
    }

        @Override
    public void paymMerchant(final String payMerchantResponse) {
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getPayMerchantJSON(payMerchantResponse);
                }
            });
        }
    }

    /**
     * Same steps as getTransferMoneyJSON, except that progress is hidden before parsing, so it is
     * hidden even when the reply is not valid JSON.
     */
    public void getPayMerchantJSON(String response) {
        try {
            cShowProgress.hideProgress();
            if(dialog!=null && dialog.isShowing())
                dialog.dismiss();
            JSONObject obj = new JSONObject(response);
            if (obj.getString("status").equalsIgnoreCase("Success")) {
                publishMessage("Accept#"+userId+"@"+httpObj.getUserName());
                String resp = obj.getString("message");
                showSuccesMsg(resp);
            } else {
                String message = obj.getString("message");
                alert.showAlertDialog(getActivity(), getString(R.string.app_name), message, true);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Moves focus across the four PIN boxes: one typed character moves forward and a deletion
     * moves back. The first box has no earlier box, and the last box has no next one.
     */
    public class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // move focus back on delete, forward on input
            if(count==0){
                switch(view.getId()){
                    case R.id.et2:
                        pinDigit1.requestFocus();
                        break;
                    case R.id.et3:
                        pinDigit2.requestFocus();
                        break;
                    case R.id.et4:
                        pinDigit3.requestFocus();
                        break;
                }
            }
            // count is the number of characters just inserted, so typing a single digit gives 1
            // and a deletion gives 0.
            if(count==1){
                switch(view.getId()){
                    case R.id.et1:
                        pinDigit2.requestFocus();
                        break;
                    case R.id.et2:
                        pinDigit3.requestFocus();
                        break;
                    case R.id.et3:
                        pinDigit4.requestFocus();
                        break;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }
}
