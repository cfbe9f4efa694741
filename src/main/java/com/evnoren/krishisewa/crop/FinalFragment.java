/*
 * Collects a written problem description and one or more photos and uploads them with the
 * session's crop, stage and part ids as one multipart POST. Photos come from the camera into a
 * FileProvider-backed file or from the gallery through a resolved file path. Each photo is
 * compressed by ImageCompressor on an io thread, and the compressed path is appended to images on
 * the main thread, after which the horizontal list is rebound. Submitting requires at least one
 * image and a non-empty description, then runs SubmitProblemTask. That task sends the request in
 * the background and turns the JSON reply into a snackbar or a success dialog, whose buttons
 * either move to the next screen or end the process. A single loading dialog is opened by the
 * task's constructor and closed in onPostExecute.
 */
package com.evnoren.krishisewa.crop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.activity.MainActivity;
import com.evnoren.krishisewa.adapter.ImageAdapter;
import com.evnoren.krishisewa.imaging.ImageCompressor;
import com.evnoren.krishisewa.model.ImageItem;
import com.evnoren.krishisewa.model.Question;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.utils.FilePathUtils;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;
import com.evnoren.krishisewa.utils.upload.ProgressMultipartEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FinalFragment extends Fragment {

    TextView descriptionTitle;
    TextView imageTitle;
    EditText descriptionEdit;
    TextView suggestionTitle;
    Button submitButton;
    RelativeLayout uploadLayout;

    /**
     * The photos waiting to be uploaded, each holding its compressed file path and a source tag of
     * camera or gallery. It lives on the fragment, so it outlasts view recreation, and this class
     * only appends to it.
     */
    ArrayList<ImageItem> images = new ArrayList<>();
    ArrayList<Question> selectedImages = new ArrayList<>();
    /**
     * Static, so it refers to the view from whichever instance ran onViewCreated most recently.
     */
    public static RecyclerView imageRecycler;
    ImageAdapter imageAdapter;

    /**
     * photoUri and photoFile describe the file handed to the camera app. createImageFile sets
     * currentPhotoPath, and onActivityResult uses it as the sign that such a file exists.
     */
    Uri photoUri;
    File photoFile;
    String currentPhotoPath;
    /**
     * Request codes that let onActivityResult tell camera results from gallery results.
     */
    private final int cameraRequestCode = 100;
    private final int galleryRequestCode = 0;
    String[] imagePaths = new String[]{""};
    ProgressDialog progressDialog;

    /**
     * selectedFile is the gallery source, and compressedFile and capturedFile are the compressor
     * outputs. Only their paths go on, through images.
     */
    File selectedFile ;
    File compressedFile ;
    File capturedFile;
    Context context;

    /**
     * Creates and shows one loading dialog only when none is held, and false dismisses it and
     * clears the field. The submit task's constructor opens it and onPostExecute closes it, so
     * repeated calls stay harmless.
     */
    private void showProgress(boolean show) {
        if (show) {
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            }
        } else {
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * The picked image returns to onActivityResult under galleryRequestCode, through a chooser
     * titled "select file".
     */
    private void openGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "select file"), galleryRequestCode);
    }

    /**
     * The name is IMG_ plus a yyyyMMdd_HHmmss stamp and an underscore. createTempFile then adds a
     * unique part and .jpg, so two captures in the same second still get separate files. The file
     * goes in the app's external pictures directory, and any IOException reaches the caller.
     */
    private File createImageFile() throws IOException {

        String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_";
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // onActivityResult checks this before it compresses or deletes photoFile.
        currentPhotoPath = image.getAbsolutePath();
        return image;

    }

    /**
     * Requires the host to be MainActivity and asks it for the next fragment with an empty
     * argument.
     */
    private void returnToMain() {
        MainActivity parent = (MainActivity) getActivity();

        parent.showNextFragment("");

    }

    /**
     * Shows the server message with two choices. Yes dismisses the dialog and moves on through
     * returnToMain, and no dismisses it and ends the whole process with System.exit(0).
     */
    private void showSuccessDialog(String title) {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_dialogbox);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
        final TextView txtTitle = (TextView) dialog.findViewById(R.id.dialogList_title);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        txtTitle.setText(title);


        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                returnToMain();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                System.exit(0);
            }
        });




    }

    /**
     * True when the package manager reports a camera. The upload chooser checks this before
     * calling openCamera.
     */
    private boolean hasCamera() {
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Launches a capture app that writes into a new file exposed through the app's FileProvider
     * URI. Nothing is launched when no app handles ACTION_IMAGE_CAPTURE or when the file cannot be
     * created, since the IOException is swallowed and photoFile stays null.
     */
    private void openCamera() {
        boolean hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if (hasCamera == false) {
            Toast.makeText(getActivity(), "This device does not have a camera.", Toast.LENGTH_SHORT).show();

            return;
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    // Stored on the field so that onActivityResult can later compress or delete
                    // this same file.
                    this.photoFile = photoFile;
                } catch (IOException e) {
                }
                if (photoFile != null) {

                    photoUri = FileProvider.getUriForFile(getContext(), "com.evnoren.krishisewa.provider", photoFile);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    // On Lollipop and older, the content URI is also attached as ClipData with
                    // read and write grant flags, so the capture app gets explicit permission to
                    // write to it.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        intent.setClipData(ClipData.newRawUri("", photoUri));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // The result comes back to onActivityResult under cameraRequestCode.
                    startActivityForResult(intent, cameraRequestCode);


                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_final, container, false);
    }

    /**
     * Routes results by request code. A camera result either compresses or deletes the capture
     * file, and a successful gallery result resolves the picked URI to a file and compresses it.
     * Either way the compressed file is appended to images on the main thread and the list is
     * rebound.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == cameraRequestCode) {
            // Non-null only after createImageFile succeeded in this instance. A cancelled capture
            // leaves the new file empty, so it is deleted instead of compressed.
            if (currentPhotoPath != null && resultCode == Activity.RESULT_OK) {
                // Compression runs on the io scheduler, and the result is delivered on the main
                // thread because the consumer changes images and the RecyclerView.
                new ImageCompressor(getContext())
                        .compressImage(photoFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File file) {
                                capturedFile = file ;

                                // Tagged camera. The adapter built below wraps this same list, so
                                // it shows every photo taken so far.
                                images.add(new ImageItem(capturedFile.getAbsolutePath(), "camera"));

                                if (images.size() == 0) {
                                    imageRecycler.setVisibility(View.GONE);
                                } else {
                                    imageRecycler.setVisibility(View.VISIBLE);
                                }
                                // A new adapter and a horizontal layout manager are set on every
                                // addition, then the list scrolls to the newest entry. With three
                                // images, for example, it scrolls to position 2.
                                imageAdapter = new ImageAdapter(getContext(), "final", images);
                                LinearLayoutManager layoutManger = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                                imageRecycler.setLayoutManager(layoutManger);
                                imageRecycler.setAdapter(imageAdapter);
                                imageRecycler.smoothScrollToPosition(images.size() - 1);


                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // A failed compression is only printed, and no image is added.
                                throwable.printStackTrace();
                            }
                        });


            } else if (currentPhotoPath != null) {
                photoFile.delete();
            }
        } else if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {

            try {
                // Missing intent data or an unresolvable path is caught here. selectedFile then
                // stays null, so the compressor throws and nothing is added.
                selectedFile = null;
                try {

                    Uri selectedImageUri = data.getData();
                    // FilePathUtils turns the picked content URI into a filesystem path that the
                    // compressor can read.
                    String path = FilePathUtils.getPath(getActivity(),selectedImageUri);
                    selectedFile = new File(path);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                new ImageCompressor(getContext())
                        .compressImage(selectedFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File file) {
                                compressedFile = file;
                                Log.d("selected_actualImage : " ,"" +selectedFile);
                                Log.d("compressedImage : " ,"" +compressedFile);
                                Uri compressedUri = Uri.fromFile(compressedFile);
                                // Tagged gallery. The steps after this mirror the camera branch,
                                // rebinding the whole list and scrolling to its last position.
                                images.add(new ImageItem(compressedFile.getAbsolutePath(), "gallery"));
                                Log.d("String compressedImage:",compressedFile.getAbsolutePath());
                                if (images.size() == 0) {
                                    imageRecycler.setVisibility(View.GONE);
                                } else {
                                    imageRecycler.setVisibility(View.VISIBLE);
                                }
                                imageAdapter = new ImageAdapter(getContext(), "final", images);
                                LinearLayoutManager layoutManger = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                                imageRecycler.setLayoutManager(layoutManger);
                                imageRecycler.setAdapter(imageAdapter);
                                imageRecycler.smoothScrollToPosition(images.size() - 1);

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
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    /**
     * Binds the form views, hides the image list while images is empty, and wires up the submit
     * button and the upload chooser.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        context = getActivity();
        descriptionTitle = (TextView) view.findViewById(R.id.desTite);
        imageTitle = (TextView) view.findViewById(R.id.imageTitle);

        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        descriptionTitle.setTypeface(customFont);
        imageTitle.setTypeface(customFont);

        descriptionEdit = (EditText) view.findViewById(R.id.edProblem);
        uploadLayout = (RelativeLayout) view.findViewById(R.id.UploadImage_layout);
        suggestionTitle = (TextView) view.findViewById(R.id.txtSuggestionTittle);
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        imageRecycler = (RecyclerView) view.findViewById(R.id.image_recyclerView);

        // images lives on the fragment, so a view recreated after photos were added starts with
        // the list visible.
        if (images.size() == 0) {
            imageRecycler.setVisibility(View.GONE);
        } else {
            imageRecycler.setVisibility(View.VISIBLE);
        }


        // The image count is checked before the description, so with no image the description is
        // not looked at. With images but an empty text field, the field shows an error and a
        // snackbar appears. Text of only spaces is not empty and passes. Each accepted click runs
        // a new SubmitProblemTask, whose constructor shows the progress dialog.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.size() == 0) {
                    showSnackbar("You did not select a file to upload");
                } else {

                    if (descriptionEdit.getText().toString().isEmpty() == false) {
                        new SubmitProblemTask(getContext()).execute();
                    } else {
                        descriptionEdit.setError("Enter description");
                        showSnackbar("Enter description");


                    }
                }
            }
        });

        // The chooser is not cancelable, so the user must pick capture or gallery to close it.
        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getResources().getString(R.string.message))
                        .setTitle(getResources().getString(R.string.choose_to_upload))
                        .setNegativeButton(getResources().getString(R.string.capture_image), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // Without a camera the snackbar is shown and then the host
                                // activity is finished.
                                if (!hasCamera()) {
                                    Snackbar snackbar = Snackbar
                                            .make(uploadLayout, getResources().getString(R.string.CameraNotSupport), Snackbar.LENGTH_LONG);

                                    snackbar.show();
                                    getActivity().finish();

                                } else {


                                    openCamera();

                                }


                            }

                        }).setPositiveButton(getResources().getString(R.string.gallery), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openGallery();
                    }

                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
                // The button colours are set after show because AlertDialog creates its buttons
                // only when it is shown, and getButton returns null before that.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));

          }
        });
    }

    // inner class
    public class SubmitProblemTask extends AsyncTask<String, Void, String> {

        /**
         * Used only to resolve the upload URL. The session values below are read through the
         * fragment's getContext().
         */
        Context context;
        /**
         * Size in bytes of the whole multipart body, recorded once all parts are added.
         */
        long contentLength = 0;


        /**
         * Shows the progress dialog as it is built, so the task must be created on the main
         * thread, as the submit click does.
         */
        public SubmitProblemTask(Context ctx) {
            context = ctx;
            showProgress(true);
        }


        /**
         * Suppresses lint's thread check, which would flag that descriptionEdit's text is read
         * here on the background thread.
         */
        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... params) {

            String result = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(ApiExecutor.resolveUrl(context, "https://www.farmhelp.example/api/crop/problem"));


            try {
                // The listener ignores the transferred byte counts.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long bytes) {

                    }
                });


                // Every image goes under the same field name, probimg[]. Three images, for
                // example, send three parts with that one name in list order, read from the
                // compressed paths held in images.
                for (int i = 0; i < images.size(); i++) {

                    File originalFile = new File(images.get(i).getPath());

                    FileBody contentFile = new FileBody(originalFile);
                    entity.addPart("probimg[]", contentFile);
                }

                // The session ids go as plain string parts. optparent and optionid are always 0
                // from this screen, and only the brief text has UTF-8 set explicitly.
                entity.addPart("token", new StringBody(SessionPrefs.getToken(getContext())));
                entity.addPart("cropid", new StringBody(SessionPrefs.getCropId(getContext())));
                entity.addPart("stageid", new StringBody(SessionPrefs.getStageId(getContext())));
                entity.addPart("partid", new StringBody(SessionPrefs.getPartId(getContext())));
                entity.addPart("optparent", new StringBody("0"));
                entity.addPart("optionid", new StringBody("0"));
                entity.addPart("brief", new StringBody(descriptionEdit.getText().toString(), Charset.forName("UTF-8")));

                contentLength = entity.getContentLength();

                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // Both 200 and 404 pass the body through, so a 404 that carries a JSON status
                // object still reaches onPostExecute. Any other code yields plain text, which
                // fails JSON parsing there and shows the try-again message.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    result = EntityUtils.toString(r_entity);
                    MessageHelper.showMessage("FinalFragment", "server response:: "+response.toString());
                } else if(statusCode == 404) {
                    result = EntityUtils.toString(r_entity);
                    MessageHelper.showMessage("FinalFragment", "server response:: "+response.toString());
                } else {
                    result = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // Exceptions become the result text. It is not JSON, so onPostExecute hides the
                // progress dialog and shows the try-again message.
                result = e.toString();
            } catch (FileNotFoundException e) {
                result = e.toString();
            } catch (IOException e) {
                result = e.toString();
            }
            // Reached after success and after each caught exception, so the client's connections
            // are released before the result is returned.
            httpclient.getConnectionManager().shutdown();

            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Called before the isAdded check so the dialog closes even when the fragment has
            // gone.
            showProgress(false);
            // The user may have left this screen before the reply came.
            if (!isAdded()) {
                return;
            }

            try {
                // The reply must be an object with both status and message. Status false shows the
                // message in a snackbar, status true opens the success dialog, and any other value
                // shows nothing. For example, {"status":"true","message":"Saved"} opens the dialog
                // titled Saved.
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");
                String msg = obj.getString("message");

                if (status.equalsIgnoreCase("false")) {

                    showSnackbar(msg);

                } else if (status.equalsIgnoreCase("true")) {

                    showSuccessDialog(msg);
                }


            } catch (NullPointerException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
                // Also reached when status or message is absent, because getString throws for a
                // missing key.
                showSnackbar(getResources().getString(R.string.cannot_login));
            }


        }

    }

    /**
     * Anchored to submitButton, so it works only after onViewCreated has bound that view.
     */
    public void showSnackbar(String message) {
        Snackbar.make(submitButton, message, Snackbar.LENGTH_SHORT).setActionTextColor(Color.WHITE).show();
    }


}
