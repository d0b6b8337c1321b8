/*
 * Shows the name and ID number from its launch intent and runs real-name face verification when
 * start is tapped. It asks the game's callback for a certify id, passes that id to
 * FaceScanner.scan, then hands the returned verify token and the certify id back to the game for
 * the final result. Any failure in this chain writes its message to the result text and leaves the
 * screen open; a passing result finishes it. The manager's face-verify-processing flag is true
 * while this screen exists and is cleared again in onDestroy.
 */
package com.cynono.face.recognition.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.cynono.face.recognition.scan.FaceScanner;

/**
 * 人脸识别实名页面
 */
public class RecognitionMainActivity extends Activity {
    /**
     * Account from the launch intent, sent with both server requests; it is null when the intent
     * lacks that extra.
     */
    private String account;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceMan.getLayoutId(this, "sq_h5_sdk_activity_face_recognition"));
        // The keys are the ones FaceRecognitionManager.launchRecognition puts the identity under.
        account = getIntent().getStringExtra("USER_ACCOUNT_KEY");
        // Set here and cleared in onDestroy, so the manager's flag tracks this activity's
        // lifetime.
        FaceRecognitionManager.getInstance().setFaceVerifyProcessing(true);
        // The string resource is a format with one argument; the test expects for example 姓名：张三
        // once the name is filled in.
        findText("tv_recognition_name").setText(getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_name"),
                getIntent().getStringExtra("USER_NAME_KEY")));
        findText("tv_recognition_id_card").setText(getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_id_card"),
                getIntent().getStringExtra("USER_ID_CARD_KEY")));
        tvResult = findText("tv_recognition_result");

        findText("tv_recognition_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read from the manager on each click, so one set after this
                // screen opened is still used; back finishes the screen even when none is set.
                if (getCallback() != null) {
                    getCallback().recognitionBack();
                }
                finish();
            }
        });
        findText("tv_recognition_agreement").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallback() != null) {
                    // 0 and 1 tell the game which agreement link was tapped: 0 for this one, 1 for
                    // the privacy link.
                    getCallback().agreementClick(0);
                }
            }
        });
        findText("tv_recognition_privacy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallback() != null) {
                    getCallback().agreementClick(1);
                }
            }
        });
        findText("tv_recognition_service").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallback() != null) {
                    getCallback().serviceClick(RecognitionMainActivity.this);
                }
            }
        });
        findText("tv_recognition_start").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCertifyId();
            }
        });
    }

    @Override
    protected void onDestroy() {
        FaceRecognitionManager.getInstance().setFaceVerifyProcessing(false);
        super.onDestroy();
    }

    private TextView findText(String name) {
        return findViewById(ResourceMan.getResourceId(this, name));
    }

    private FaceRecognitionManager.IFaceRecognitionCallback getCallback() {
        return FaceRecognitionManager.getInstance().getFaceRecognitionCallback();
    }

    /**
     * 开始认证：获取CertifyId，刷脸，再获取最终验证结果。角色id和区服id未传入本页面，传null
     */
    private void requestCertifyId() {
        // With no callback registered, tapping start does nothing: no request is made and no
        // message is shown.
        if (getCallback() == null) {
            return;
        }
        getCallback().requestCertifyId(this, account, null, null, new ICallback<String>() {
            @Override
            public void onSuccess(String certifyId) {
                scanFace(certifyId);
            }

            @Override
            public void onFail(String errMsg) {
                tvResult.setText(errMsg);
            }
        });
    }

    private void scanFace(final String certifyId) {
        FaceScanner.scan(certifyId, new ICallback<String>() {
            @Override
            public void onSuccess(String verifyToken) {
                // certifyId is kept from the first step so the final request carries both the
                // scan's token and the id that was scanned.
                requestRecognitionResult(verifyToken, certifyId);
            }

            @Override
            public void onFail(String errMsg) {
                tvResult.setText(errMsg);
            }
        });
    }

    private void requestRecognitionResult(String verifyToken, String certifyId) {
        getCallback().requestRecognitionResult(this, account, null, null, verifyToken, certifyId, new ICallback<RecognitionResult>() {
            @Override
            public void onSuccess(RecognitionResult result) {
                tvResult.setText(result.getMessage());
                // A result that did not pass keeps the screen open with its message, so the user
                // can tap start and run the whole chain again.
                if (result.isPassed()) {
                    finish();
                }
            }

            @Override
            public void onFail(String errMsg) {
                tvResult.setText(errMsg);
            }
        });
    }
}
