/*
 * Loads a card from its number and PIN. The button checks both fields, sends them to the server on
 * a worker thread and registers a listener. That listener passes the response to
 * getLoadCardJSONItems on the UI thread. That method hides the shared progress indicator and
 * reports the result as a toast for an "error" response, or as an alert dialog otherwise.
 */
package com.torneza.giftcard.views.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.torneza.giftcard.R;
import com.torneza.giftcard.controller.HttpServerDelegate;
import com.torneza.giftcard.dto.AlfarisPocketDto;
import com.torneza.giftcard.events.LoadCardEventDispatcher;
import com.torneza.giftcard.events.LoadCardInterface;
import com.torneza.giftcard.utils.AlertDialogManager;
import com.torneza.giftcard.utils.CShowProgress;
import com.torneza.giftcard.utils.FourDigitCardFormatWatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadCardFragment extends Fragment {

    /**
     * Created in onCreateView and used from the worker thread started by the button.
     */
    HttpServerDelegate httpObj = null;
    AlertDialogManager alert = new AlertDialogManager();
    EditText cardNo, cardPin;

    private CShowProgress cShowProgress = CShowProgress.getInstance();
    AppCompatButton loadBtn;

    private OnFragmentInteractionListener mListener;

    public LoadCardFragment() {
        // Required empty public constructor
    }

    public static LoadCardFragment newInstance(String param1, String param2) {
        return new LoadCardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_load_card, container, false);
        cardNo = (EditText) view.findViewById(R.id.cardNo);
        cardPin = (EditText) view.findViewById(R.id.cardPin);
        loadBtn = (AppCompatButton) view.findViewById(R.id.load_btn);

        // The number is checked as typed, dashes included, but every dash is removed before it is
        // sent.
        cardNo.addTextChangedListener(new FourDigitCardFormatWatcher());
        httpObj = new HttpServerDelegate(getContext());
        // Pan mode shifts the window so the focused field stays above the keyboard; it is set on
        // the host activity's window, so it stays in effect after this fragment is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        loadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Length is counted on the trimmed text including dashes: "1234-5678-9012-3456"
                // has 19 characters and passes, while the same 16 digits without dashes fail.
                if (cardNo.getText().toString().trim().length() < 19) {
                    if (AlfarisPocketDto.LANG_CODE == 0)
                        cardNo.setError(getString(R.string.card_no_require_eng));
                    else
                        cardNo.setError(getString(R.string.card_no_require_arb));
                    cardNo.requestFocus();
                    // Returning here skips both the request and the listener registration below.
                    return;

                } else if (cardPin.getText().toString().trim().length() < 4) {
                    if (AlfarisPocketDto.LANG_CODE == 0)
                        cardPin.setError(getString(R.string.pin_require_eng));
                    else
                        cardPin.setError(getString(R.string.pin_require_arb));
                    cardPin.requestFocus();
                    return;

                } else {

                    // The number and PIN are read from the fields when the worker thread runs, not
                    // at click time.
                    if (AlfarisPocketDto.isNetworkAvailableExt(getActivity())) {
                        cShowProgress.showProgress(getActivity());
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                httpObj.connectServer(5, cardNo.getText().toString().replaceAll("-", ""), cardPin.getText().toString());
                            }
                        });
                        thread.start();
                    } else {
                        alert.showAlertDialog(getActivity(),
                                getString(R.string.app_name), "Network Error!!!", true);
                    }
                }

                /***** ---------EVENT DISPATCHER------------------
                 * **************---------------------------------
                 */

                new LoadCardEventDispatcher().setListener(new LoadCardInterface() {
                    // Registered on every click that passes both checks, whether or not the
                    // network was available; the response is posted to the UI thread and dropped
                    // once the fragment has no activity.
                    @Override
                    public void loadCard(final String loadCardRes) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getLoadCardJSONItems(loadCardRes);
                                }
                            });
                        }
                    }
                });
            }
        });
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host activity does not implement
        // OnFragmentInteractionListener, so mListener is set whenever the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }


    /**
     * Hides the progress first so it clears on every outcome. A response with an "error" key shows
     * its "error_description" as a long toast. Otherwise, if "status" is exactly "Success" (case
     * matters), the shared card count is set to 1. In either case "message" is shown in an alert.
     * Malformed JSON or a missing key shows "Network Error!!!" instead.
     */
    public void getLoadCardJSONItems(String json) {
        try {
            cShowProgress.hideProgress();

            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("error")) {
                final String errorDescription = jsonObject.getString("error_description");
                if (getActivity() != null) {
                    // The toast is posted to the UI thread, and skipped if the fragment has been
                    // detached.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), errorDescription, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                String status = jsonObject.getString("status");
                // A status of "success" in another case goes to the else branch, which shows the
                // message without touching the card count.
                if (status.equals("Success")) {

                    AlfarisPocketDto.NO_OF_Card = 1;
                    alert.showAlertDialog(getActivity(),
                            getString(R.string.app_name), jsonObject.getString("message"), true);

                } else {
                    String message = jsonObject.getString("message");
                    alert.showAlertDialog(getActivity(),
                            getString(R.string.app_name), message, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            alert.showAlertDialog(getActivity(), getString(R.string.app_name), "Network Error!!!", true);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
