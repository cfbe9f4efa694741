/*
 * Shows the signed-in user's profile, lets the user choose a new picture from the camera or the
 * gallery and upload it, and offers language settings and logout. onCreate applies the saved
 * language, binds the views and, when a network is available, posts the session token to fetch the
 * user's details, which fill the views and are stored through SessionPrefs. A captured or picked
 * picture is compressed by ImageCompressor off the main thread, previewed with Glide, and kept in
 * uploadImageFile. The change-image button then runs UploadProfileTask, which posts that file with
 * the token as a multipart form and shows the server's reply. progressDialog is shared by the
 * detail load and the upload, and showProgress keeps at most one open.
 */
package com.evnoren.krishisewa.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.imaging.ImageCompressor;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.FilePathUtils;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;
import com.evnoren.krishisewa.utils.upload.ProgressMultipartEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {

    /**
     * Log tag for MessageHelper; it holds ProfileActivity's class name, so this screen's messages
     * are logged under that tag.
     */
    public static String profileTag = ProfileActivity.class.getName();
    ImageView changeImageButton, closeButton;
    CircleImageView profileImageView;
    TextView userNameView;
    TextView changeImageLabel, phoneView, emailView, districtView, municipalityView, addressView,languageTextView,logoutView;
    /**
     * Content URI from FileProvider for the capture file, handed to the camera app as EXTRA_OUTPUT
     * so it can write the photo there.
     */
    Uri photoUri;
    LinearLayout languageLayout;
    /**
     * Set only by createImageFile; a non-null value gates the camera branch of onActivityResult.
     */
    String currentPhotoPath;
    File galleryPath, gallaryImageFile;
    File capturedPhotoFile;
    /**
     * Replaced by the compressed camera or gallery file once compression succeeds; the upload
     * button checks exists() on it before starting UploadProfileTask, which sends whatever file it
     * holds at that moment.
     */
    File uploadImageFile = new File("");
    File cameraImageFile;
    ProgressDialog progressDialog;

    /**
     * The two request codes must differ because onActivityResult switches on them, and being final
     * with constant initialisers they can serve as case labels.
     */
    private final int cameraRequestCode = 100;
    private final int gallaryRequestCode = 0;


    private void showSnackbar(String message) {
        Snackbar.make(profileImageView, message, Snackbar.LENGTH_SHORT).setActionTextColor(Color.WHITE).show();
    }

    /**
     * Creates a dialog only when none is held, so a second call with true while one is open shows
     * nothing new; false dismisses it and clears the field so the next true builds a fresh one.
     * The detail load and the upload share this dialog, so whichever finishes first closes it.
     */
    private void showProgress(boolean visible) {
        if (visible) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(EditProfileActivity.this);
                progressDialog.setIndeterminate(true);
                // Back may dismiss the dialog; nothing in this screen stops the running request
                // when that happens.
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
    /**
     * Clears the stored session first, then starts SplashActivity with CLEAR_TASK and NEW_TASK so
     * every screen of the old task is removed and Back cannot return to this signed-in screen.
     */
    private void logout() {
        SessionPrefs.clearSession(this);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the stored token to the user-detail endpoint through ApiExecutor; the reply arrives in
     * the callback below. The raw reply is saved with SessionPrefs.saveUserDetail before parsing,
     * and every field is read before any view is set, so one missing key leaves all views
     * unchanged and shows cannot_login.
     */
    private void loadUserDetail() {
        showProgress(true);
        Map<String, String> dataMap = new HashMap<>();
        try {
            dataMap.put("token", SessionPrefs.getToken(this));
            ApiCall apiRequest = ApiRequestFactory.create(this, ApiRequestFactory.ApiEndpoint.USER_DETAIL);
            apiRequest.setCallback(new ApiCallback() {
                @Override
                public void onResponse(int responseCode, String responseText) {
                    // A reply that comes after the screen is gone is dropped; a screen made anew
                    // (for example on rotation) asks again in onCreate.
                    if (isDestroyed()) {
                        return;
                    }
                    showProgress(false);
                    MessageHelper.showMessage(profileTag, "response from server:::" + responseText);
                    try {
                        SessionPrefs.saveUserDetail(EditProfileActivity.this, responseText);
                        JSONObject jsonObject = new JSONObject(responseText);
                        String img = jsonObject.getString("image");
                        String name = jsonObject.getString("fullname");
                        String emailString = jsonObject.getString("email");
                        String mobileno = jsonObject.getString("mobile_no");
                        String dis = jsonObject.getString("district_name");
                        String municipality = jsonObject.getString("municipality");
                        // province and ward_no are read without being used, but getString still
                        // throws when a key is absent, so a reply lacking either is treated like a
                        // parse failure.
                        jsonObject.getString("province");
                        jsonObject.getString("ward_no");
                        String address = jsonObject.getString("address");

                        // The ic_user drawable stands in while loading and when the image address
                        // fails to load.
                        Glide.with(EditProfileActivity.this)
                                .load(img)
                                .apply(new RequestOptions().placeholder(R.drawable.ic_user).error(R.drawable.ic_user)).into(profileImageView);
                        userNameView.setText(name);
                        phoneView.setText(mobileno);
                        emailView.setText(emailString);
                        districtView.setText(dis);
                        municipalityView.setText(municipality);
                        addressView.setText(address);
                    } catch (JSONException e) {
                        showProgress(false);
                        e.printStackTrace();
                        showSnackbar(getString(R.string.cannot_login));
                    }
                }

                @Override
                public void onError(int code) {
                    showProgress(false);
                    showSnackbar(getString(R.string.cannot_login));
                }

            });
            RequestParams requestParams = new RequestParams();
            requestParams.setUrl("https://www.agriportal.example/api/user/detail");
            requestParams.setParams(dataMap);
            MessageHelper.showMessage(profileTag, "post for User Detail:::" + dataMap.toString());
            // The outer catch closes the progress dialog if building or starting the request
            // throws.
            new ApiExecutor(apiRequest, requestParams).execute(ApiExecutor.HttpMethod.POST);
        } catch (Exception e) {
            showProgress(false);
            e.printStackTrace();
        }
    }

    private boolean hasCamera() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates an empty file in the app's external Pictures directory and passes its FileProvider
     * URI as EXTRA_OUTPUT, so the camera app writes the full-size photo into it and
     * onActivityResult compresses capturedPhotoFile. If the file cannot be created, or no app
     * handles the capture intent, nothing is started and the user sees no message.
     */
    private void openCamera() {
        PackageManager packageManager = this.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(this, "This device does not have a camera.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent photoTakingIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (photoTakingIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                capturedPhotoFile = photoFile;
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest with this name;
                // otherwise getUriForFile throws IllegalArgumentException.
                photoUri = FileProvider.getUriForFile(this,
                        "com.evnoren.krishisewa.provider",
                        photoFile);
                photoTakingIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // On API 21 and below the URI grant is not carried by EXTRA_OUTPUT alone, so the
                // URI is also put in ClipData together with the read and write grant flags for the
                // camera app.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    photoTakingIntent.setClipData(ClipData.newRawUri("", photoUri));
                    photoTakingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivityForResult(photoTakingIntent, cameraRequestCode);
            }
        }
    }

    /**
     * createTempFile puts a random number between the prefix and ".jpg", so two captures in the
     * same second still get distinct files. As a side effect it records the absolute path in
     * currentPhotoPath, which onActivityResult checks.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }



    /**
     * ACTION_PICK over external images, wrapped in a chooser; the chosen item's content URI comes
     * back in the result intent under gallaryRequestCode.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "select file"), gallaryRequestCode);
    }

    /**
     * Both branches compress the chosen picture on the io scheduler and handle the result on the
     * main thread, where the preview view may be updated and uploadImageFile replaced.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case cameraRequestCode:
                // currentPhotoPath is set only by createImageFile, so this branch runs only after
                // a capture file was created in this instance, and only for a capture not cancelled.
                if (currentPhotoPath != null && resultCode == RESULT_OK) {
                    new ImageCompressor(this)
                            .compressImage(capturedPhotoFile)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File file) {
                                    cameraImageFile = file;
                                    // From here on the compressed copy, not the original capture,
                                    // is what UploadProfileTask sends.
                                    uploadImageFile = cameraImageFile;

                                    Glide.with(EditProfileActivity.this)
                                            .load(cameraImageFile.getAbsoluteFile())
                                            .into(profileImageView);

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {

                                    // A failed compression only logs, so uploadImageFile keeps any
                                    // earlier picture and the preview stays as it was.
                                    throwable.printStackTrace();
                                }
                            });
                }
                break;
            case gallaryRequestCode:
                // A picker that was backed out of leaves the picture as it was.
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    // If data is null, the exception is caught here and galleryPath keeps its
                    // earlier value, which is null on a first pick.
                    try {
                        // FilePathUtils turns the picker's content URI into a file path so
                        // ImageCompressor can work on a File.
                        final String path = FilePathUtils.getPath(this, data.getData());
                        galleryPath = new File(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new ImageCompressor(this)
                            .compressImage(galleryPath)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File file) {
                                    gallaryImageFile = file;
                                    uploadImageFile = gallaryImageFile;

                                    // Loads the compressed file itself so the preview shows
                                    // exactly what will be uploaded.
                                    Glide.with(EditProfileActivity.this).load(gallaryImageFile.getAbsoluteFile()).into(profileImageView);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language to this activity's resources before the layout is inflated,
        // and the layout direction follows the language. Locale.setDefault changes the
        // process-wide default, not only this screen's.
        if(SessionPrefs.isLanguageSet(this)){
            String languagecode = SessionPrefs.getLanguage(this);
            Locale locale = new Locale(languagecode);
            Locale.setDefault(locale);
            Resources resources = getResources();
            Configuration configuration=new Configuration(resources.getConfiguration());
            configuration.locale=locale;
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }
        setContentView(R.layout.activity_edit_profile);
        profileImageView = (CircleImageView) findViewById(R.id.edit_profile_imageView);
        userNameView = (TextView) findViewById(R.id.edit_profile_userName);
        changeImageLabel = (TextView) findViewById(R.id.edit_profile_ChangeImage);
        changeImageButton = (ImageView) findViewById(R.id.change_profileImage);
        closeButton = (ImageView) findViewById(R.id.close_editProfile);
        phoneView = (TextView) findViewById(R.id.edit_profileNumber);
        emailView = (TextView) findViewById(R.id.edit_profileEmail);
        districtView = (TextView) findViewById(R.id.edit_profileDistrict);
        municipalityView = (TextView) findViewById(R.id.edit_profileMunicipality);
        addressView = (TextView) findViewById(R.id.edit_profileLocalAddress);
        languageLayout=(LinearLayout)findViewById(R.id.setting_select_language) ;
        languageTextView=(TextView)findViewById(R.id.setting_language_tv) ;
        // A language type of "1" shows the English label, and any other stored value shows the
        // Nepali label.
        if (SessionPrefs.getLangType(this).equalsIgnoreCase("1")) {
            languageTextView.setText(R.string.english_language);
        } else {
            languageTextView.setText(R.string.nepali_language);
        }
        logoutView=(TextView)findViewById(R.id.btn_logout_profile);
        // Without a network the details are not requested, and the views keep whatever the layout
        // gives them.
        if (AppUtils.isNetworkAvailable(this)) {
            loadUserDetail();
        }
        // Both the camera and gallery choices feed the same preview and uploadImageFile; the
        // dialog cannot be cancelled, so the user must pick one of the two.
        changeImageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                builder.setMessage(getResources().getString(R.string.message));
                builder.setTitle(getResources().getString(R.string.choose_to_upload));
                builder.setNegativeButton(getResources().getString(R.string.capture_image), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!hasCamera()) {
                            Snackbar.make(changeImageLabel, getResources().getString(R.string.CameraNotSupport), Snackbar.LENGTH_LONG).show();
                            finish();
                        } else {
                            openCamera();
                        }
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.gallery), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openGallery();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
                // getButton returns null until the dialog is shown, so the button colours are set
                // only after show().
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
            }
        });
        changeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An upload starts only after a compressed picture exists; before that the
                // add_new_image message is shown instead.
                if (uploadImageFile.exists()) {
                    // The task's constructor opens the progress dialog on the main thread before
                    // the background upload begins.
                    new UploadProfileTask(EditProfileActivity.this).execute(new String[0]);
                } else {
                    showSnackbar(getString(R.string.add_new_image));
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The saved language is applied only in onCreate, so a change made on the language screen
        // shows here only once this activity is created again.
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditProfileActivity.this,SettingLanguageActivity.class);
                startActivity(intent);
            }
        });
        // Logout asks first; No only closes the dialog, Yes clears the session and restarts the
        // app at SplashActivity.
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                builder.setMessage(getResources().getString(R.string.logout_dialog_message));
                builder.setTitle(getResources().getString(R.string.logout_dialog_tittle));
                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.red));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.green));

            }
        });
    }

    /**
     * Runs showProgress(false) before the superclass call so the shared dialog is dismissed while
     * the window still exists.
     */
    @Override
    protected void onDestroy() {
        // A dialog still showing when the screen goes (for example on rotation) would leak its
        // window.
        showProgress(false);
        super.onDestroy();
    }

    /**
     * Raw AsyncTask: the constructor runs on the calling thread and opens the dialog,
     * doInBackground performs the upload off the main thread, and onPostExecute runs on the main
     * thread and hands the text to showResult. It reads uploadImageFile and the token from the
     * enclosing activity at the time it runs.
     */
    public class UploadProfileTask extends AsyncTask {
        Context context;

        public UploadProfileTask(Context context) {
            this.context = context;
            showProgress(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The button passes an empty String array, which arrives here as the params array, so
            // the cast succeeds; uploadProfile does not read it.
            return uploadProfile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = (String) o;
            showResult(result);
        }

        /**
         * On status 200 or 404 it returns the response body, and on any other status a plain text
         * message. Protocol and I/O failures return the exception text. A result that is not JSON
         * fails to parse in showResult, which then shows the cannot_login message.
         */
        protected String uploadProfile(String... params) {
            HttpClient client = new DefaultHttpClient();
            final X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            // Registers an https scheme on port 443 that uses the default SSL socket factory with
            // the browser-compatible hostname verifier.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            sslSocketFactory.setHostnameVerifier(hostnameVerifier);
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            SingleClientConnManager clientConnectionManager = new SingleClientConnManager(client.getParams(), schemeRegistry);
            new DefaultHttpClient(clientConnectionManager, client.getParams());
            // Set verifier
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
            HttpPost httpPost = new HttpPost(ApiExecutor.resolveUrl(context, "https://www.agriportal.example/api/user/pedit"));

            String responseString;

            try {
                // The listener ignores byte counts, so the dialog stays indeterminate while the
                // file is sent.
                ProgressMultipartEntity postEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                    }
                });
                // The picture goes in the "u_image" part and the session token as UTF-8 text in
                // the "token" part of the multipart form.
                postEntity.addPart("u_image", new FileBody(uploadImageFile));
                postEntity.addPart("token", new StringBody(SessionPrefs.getToken(EditProfileActivity.this), Charset.forName("UTF-8")));
                httpPost.setEntity(postEntity);
                HttpResponse response = client.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                // Status 200 and 404 both return the body, so a JSON error body sent with 404
                // still reaches showResult and its message is shown.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(httpEntity);
                    MessageHelper.showMessage(profileTag, "server response:: " + response.toString());

                } else if (statusCode == 404) {
                    responseString = EntityUtils.toString(httpEntity);
                    MessageHelper.showMessage(profileTag, "server response:: " + response.toString());
                } else {
                    // For example, status 500 gives "Error occurred! Http Status Code: 500", which
                    // is not JSON, so showResult shows cannot_login.
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (FileNotFoundException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            // Shuts the connection manager down after either a response or a caught exception,
            // before the text is returned.
            client.getConnectionManager().shutdown();

            return responseString;

        }

        /**
         * Status "false" shows the server message and keeps the screen open. Status "true" shows
         * it and closes the screen one second later. Any other status is ignored, and a result that
         * is not JSON shows the cannot_login message.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            super.onPostExecute(result);
            // The dialog is closed before parsing so it goes away on every outcome, including
            // unparsable text.
            showProgress(false);
            try {
                JSONObject jsonObject = new JSONObject(result);
                final String statusString = jsonObject.getString("status");
                final String message = jsonObject.getString("message");

                if (statusString.equalsIgnoreCase("false")) {
                    showSnackbar(message);
                } else if (statusString.equalsIgnoreCase("true")) {
                    showSnackbar(message);
                    // new Handler() binds to the main looper because showResult runs from
                    // onPostExecute; the one-second delay lets the snackbar show before the screen
                    // closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                showSnackbar(getString(R.string.cannot_login));
            }
        }
    }
}
