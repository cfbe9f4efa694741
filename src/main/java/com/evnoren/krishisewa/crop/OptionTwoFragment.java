/*
 * Lets the user describe a crop problem for the option chosen earlier, attach photos from the
 * camera or gallery, and post them with session identifiers to the server. onViewCreated reads the
 * option's ids, title, description and images from the "krishisewa" shared preferences and the
 * slider list from SessionPrefs, then wires the upload layout and the submit button. Camera and
 * gallery results come back through onActivityResult, where each image is compressed off the main
 * thread and appended to selectedImages. That shared list feeds both the horizontal image strip
 * and ProblemUploadTask, which sends each image as a repeated probimg[] part and answers with a
 * success dialog or a snackbar error.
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.activity.FullImageViewActivity;
import com.evnoren.krishisewa.activity.MainActivity;
import com.evnoren.krishisewa.activity.SplashActivity;
import com.evnoren.krishisewa.adapter.ImageAdapter;
import com.evnoren.krishisewa.imaging.ImageCompressor;
import com.evnoren.krishisewa.model.ImageItem;
import com.evnoren.krishisewa.model.Option;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.FilePathUtils;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;
import com.evnoren.krishisewa.utils.upload.ProgressMultipartEntity;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class OptionTwoFragment extends Fragment {

    /**
     * Non-null only while a dialog is showing; showProgress uses null as its marker, so a second
     * show call while one is already up builds nothing new.
     */
    ProgressDialog progressDialog;
    /**
     * Set by createImageFile; onActivityResult treats a non-null value as proof that a capture
     * target exists before it touches cameraFile.
     */
    String currentPhotoPath;
    TextView titleText,descriptionText, problemDescText;
    /**
     * Request codes that let onActivityResult tell a camera result (100) from a gallery result
     * (0).
     */
    private final int requestCapture = 100;
    private final int requestGallery=0;
    /**
     * Filled from shared preferences in onViewCreated, each defaulting to an empty string when its
     * key is absent; the two ids are sent in the upload as optparent and optionid, and the two
     * image URLs feed Glide.
     */
    String parentOptionId, optionId, optionTitle, optionDesc, optionImage, parentOptionImage;
    Button submitButton;
    Uri photoUri;
    /**
     * cameraFile is the full-size capture target created before the camera starts; only the
     * compressed files are added to selectedImages and uploaded.
     */
    File cameraFile, galleryFile, compressedCameraFile, compressedGalleryFile;

    Context context;
    /**
     * Compressed images in the order they arrived. It lives on the fragment rather than on the
     * view, so onViewCreated checks its size to decide whether the strip starts hidden.
     */
    ArrayList<ImageItem> selectedImages = new ArrayList<>();

    /**
     * Static, so it is shared by every instance of this fragment and points at the strip of
     * whichever view was created last.
     */
    public static RecyclerView imageRecyclerView;
    ImageAdapter imageAdapter;
    /**
     * Pager page URLs, rebuilt in onViewCreated; ImagePagerAdapter takes both its page count and
     * each page's URL from this list.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<Option> sliderImages = new ArrayList<>();

    RelativeLayout uploadImageLayout;
    ImageView backgroundImage;
    CircleImageView optionImageView;
    ViewPager backgroundPager;

    /**
     * Keeps at most one cancelable, indeterminate dialog. Hiding dismisses it and clears the field
     * so the next show builds a fresh one; hiding when nothing is shown does nothing.
     */
    private void showProgress(boolean isShow) {
        if (isShow) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            }
        } else {
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Creates an empty JPEG in the app's external Pictures directory, named IMG_ plus the current
     * time to the second plus a random suffix added by createTempFile, and records its path in
     * currentPhotoPath. Throws IOException if the file cannot be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg",storageDir);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Anchored to submitButton, so it can only be called after onViewCreated has found that
     * button.
     */
    public void showError(String msg) {
        Snackbar.make(submitButton, msg, Snackbar.LENGTH_SHORT).setActionTextColor(Color.WHITE).show();
    }

    /**
     * Shows the server message in a title-less custom dialog with a transparent window. Yes
     * dismisses it and asks MainActivity for the next fragment with an empty argument, so the host
     * activity must be MainActivity. No dismisses it and starts SplashActivity.
     */
    private void showSuccessDialog(String successMessage){
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_dialogbox);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        final TextView successText = (TextView) dialog.findViewById(R.id.dialogList_title);
        final Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
        final Button noButton = (Button) dialog.findViewById(R.id.btnNo);

        successText.setText(successMessage);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((MainActivity)getActivity()).showNextFragment("");
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Raw AsyncTask. The constructor runs on the caller's thread and shows the progress dialog,
     * doInBackground posts the form, and onPostExecute runs on the main thread to hide the dialog
     * and react to the reply. An AsyncTask instance can be executed only once, so each submit
     * builds a new task.
     */
    public class ProblemUploadTask extends AsyncTask{

        /**
         * Total multipart body size in bytes, taken from the entity just before the request is
         * sent.
         */
        long contentLength = 0;
        Context context;

        public ProblemUploadTask(Context context) {
            this.context = context;
            showProgress(true);
        }

        @SuppressLint("WrongThread")
        protected String ProblemUpload(String...params){
            String responseString = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(ApiExecutor.resolveUrl(context, "https://www.crop-service.example/api/crop/problem"));
            try {
                // The listener ignores progress counts, so the entity serves only as the multipart
                // body.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                    }
                });

                // With no images selected the loop adds nothing, and the form is sent with its
                // text parts only.
                for(int i=0; i< selectedImages.size(); i++){

                    File mFile = new File(selectedImages.get(i).getPath());
                    FileBody fileBody = new FileBody(mFile);
                    entity.addPart("probimg[]", fileBody);
                    Log.d("file", selectedImages.get(i).getPath());
                }
                entity.addPart("token", new StringBody(SessionPrefs.getToken(getContext())));
                entity.addPart("cropid", new StringBody(SessionPrefs.getCropId(getContext())));
                entity.addPart("stageid", new StringBody(SessionPrefs.getStageId(getContext())));
                entity.addPart("partid", new StringBody(SessionPrefs.getPartId(getContext())));
                entity.addPart("optparent", new StringBody(parentOptionId));
                entity.addPart("optionid", new StringBody(optionId));
                // Only the description gets an explicit UTF-8 charset, so non-ASCII text keeps its
                // characters; the other string parts use StringBody's default charset.
                entity.addPart("brief", new StringBody(problemDescText.getText().toString(), Charset.forName("UTF-8")));

                contentLength = entity.getContentLength();
                httpPost.setEntity(entity);
                // Blocks this background thread until the server answers or the connection fails;
                // an IOException here lands in the catch blocks below.
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // A 404 is handled like a 200: its body is also handed to handleResponse, so a
                // JSON status and message in it still reach the user.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                    MessageHelper.showMessage("OptionTwoFragment", "server response:: "+response.toString());
                } else if(statusCode == 404){
                    responseString = EntityUtils.toString(r_entity);
                    MessageHelper.showMessage("OptionTwoFragment", "server response:: "+response.toString());
                } else {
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
            httpClient.getConnectionManager().shutdown();
            return responseString;

        }

        /**
         * Expects JSON with string fields "status" and "message". Only "true" or "false" (any
         * case) shows a server message. Non-JSON text, such as the error strings from
         * ProblemUpload, shows the try-again message. Any other status or a null result only hides
         * the progress dialog.
         */
        protected void handleResponse(String data){
            super.onPostExecute(data);
            super.onPostExecute(data);
            // The dialog is hidden before the isAdded check, so it closes even when the screen has
            // already gone.
            showProgress(false);
            // The user may have left this screen before the reply came.
            if (!isAdded()) {
                return;
            }
            try {
                // getString throws JSONException when either key is missing, so a reply without
                // status or message also shows the try-again message.
                JSONObject jsonObject = new JSONObject(data);
                String statusCode = jsonObject.getString("status");
                String fetchedMessage = jsonObject.getString("message");
                if(statusCode.equalsIgnoreCase("false")){
                    showError(fetchedMessage);
                }else if (statusCode.equalsIgnoreCase("true")){
                    showSuccessDialog(fetchedMessage);
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                showError(getResources().getString(R.string.cannot_login));
            }
        }

        @SuppressLint("WrongThread")
        @Override
        protected Object doInBackground(Object[] objects) {
            return ProblemUpload((String[]) objects);
        }
        @Override
        protected void onPostExecute(Object data) {
            // ProblemUpload returns a String or null, so this cast does not fail.
            handleResponse((String) data);
        }
    }

    /**
     * The option data comes from shared preferences in onViewCreated, so no arguments are needed
     * here.
     */
    public OptionTwoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_option_two, container, false);
    }

    /**
     * Only a result of RESULT_OK adds an image; a cancelled capture deletes its empty file. The
     * camera branch relies on currentPhotoPath, and the gallery branch relies on data carrying a
     * URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCapture)
        {
            if (currentPhotoPath != null && resultCode == Activity.RESULT_OK) {
                final ImageCompressor imageCompressorCamera = new ImageCompressor(getContext());
                // Compression runs on an io thread and its result is delivered on the main thread,
                // where the list and strip are updated. A compression failure is only printed and
                // adds nothing.
                imageCompressorCamera.compressImage(cameraFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File compressedCameraImageFile) {
                                compressedCameraFile = compressedCameraImageFile;
                                ImageItem cameraImageItem = new ImageItem(compressedCameraFile.getAbsolutePath(),"camera");
                                selectedImages.add(cameraImageItem);

                                // The list is never empty right after an add, so this branch
                                // always makes the strip visible.
                                if(selectedImages.size() == 0){
                                    imageRecyclerView.setVisibility(View.GONE);
                                }else {
                                    imageRecyclerView.setVisibility(View.VISIBLE);
                                }
                                // A new adapter and layout manager are built on each add instead
                                // of notifying the old adapter; the scroll then moves to the
                                // newest image, e.g. index 2 after the third image is added.
                                imageAdapter = new ImageAdapter(getContext(), "option", selectedImages);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
                                imageRecyclerView.setLayoutManager(linearLayoutManager);
                                imageRecyclerView.setAdapter(imageAdapter);
                                imageRecyclerView.smoothScrollToPosition(selectedImages.size() - 1);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            } else if (currentPhotoPath != null) {
                // On a cancelled or failed capture, the empty file made by createImageFile is
                // removed so it does not stay in the Pictures directory.
                cameraFile.delete();
            }
        } else if (requestCode == requestGallery && resultCode == Activity.RESULT_OK)
        {
            try
            {
                // If data is null or the path cannot be resolved, the error is only logged and
                // galleryFile stays null, so the compressor throws and nothing is added.
                galleryFile = null;
                String filePath = null;
                try {

                    Uri selectedImage = data.getData();
                    filePath = FilePathUtils.getPath(getActivity(), selectedImage);
                    galleryFile = new File(filePath);

                }catch (Exception e){
                    e.printStackTrace();
                }

                final ImageCompressor imageCompressorGallery = new ImageCompressor(getContext());
                imageCompressorGallery.compressImage(galleryFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File compressedGalleryImageFile) {
                                compressedGalleryFile = compressedGalleryImageFile;
                                Uri destination = Uri.fromFile(compressedGalleryFile);
                                ImageItem galleryImageItem = new ImageItem(compressedGalleryFile.getAbsolutePath(),"gallery");
                                // The gallery path mirrors the camera path, except that the item
                                // is tagged "gallery" and the source file comes from the picked
                                // URI.
                                selectedImages.add(galleryImageItem);

                                if(selectedImages.size() == 0){
                                    imageRecyclerView.setVisibility(View.GONE);
                                }else {
                                    imageRecyclerView.setVisibility(View.VISIBLE);
                                }
                                imageAdapter = new ImageAdapter(getContext(), "option", selectedImages);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
                                imageRecyclerView.setLayoutManager(linearLayoutManager);
                                imageRecyclerView.setAdapter(imageAdapter);
                                imageRecyclerView.smoothScrollToPosition(selectedImages.size() - 1);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * FEATURE_CAMERA stands for a back-facing camera, so a device with only a front camera reports
     * false here.
     */
    private boolean hasCamera(){
        if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The camera is launched only when the device has a camera, an app handles
     * ACTION_IMAGE_CAPTURE and a target file was created. The camera writes the full image to that
     * file through a FileProvider URI, and onActivityResult later compresses cameraFile. If no
     * camera app resolves or file creation fails, no intent is sent and the user sees nothing.
     */
    private void dispatchTakePicture() {
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    cameraFile = photoFile;
                } catch (IOException ex) {
                    // Error occurred while creating the File

                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority must match a FileProvider that the app registers, and the file
                    // must sit under one of its configured paths.
                    photoUri = FileProvider.getUriForFile(getContext(),
                            "com.evnoren.krishisewa.provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    // For API 21 and below, the URI is also placed in ClipData with read and write
                    // grants, so that the camera app may write to it.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        takePictureIntent.setClipData(ClipData.newRawUri("", photoUri));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION );
                    }
                    startActivityForResult(takePictureIntent, requestCapture);
                }
            }
        }
        else
        {
            Toast.makeText(getActivity(), "This device does not have a camera.", Toast.LENGTH_SHORT).show();
        }
    }

    // PICK IMAGE
    private void pickFromGallery(){
        // ACTION_PICK on the external images collection, wrapped in a chooser; the result returns
        // under requestGallery with the picked item's URI in data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "select file"), requestGallery);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The host activity; Glide and the submit checks below use it.
        context = getActivity();
        // A missing key gives an empty string, e.g. an empty optionId that is then sent to the
        // server unchanged.
        SharedPreferences sharedPreferences = context.getSharedPreferences("krishisewa", Context.MODE_PRIVATE);
        parentOptionId = sharedPreferences.getString("parent_option_id", "");
        optionId = sharedPreferences.getString("option_id", "");
        optionTitle = sharedPreferences.getString("option_title", "");
        optionDesc = sharedPreferences.getString("option_desc", "");
        optionImage = sharedPreferences.getString("option_image", "");
        parentOptionImage = sharedPreferences.getString("parent_option_image", "");

        imageUrls = new ArrayList<>();

        // GET THE SLIDER IMAGES
        sliderImages = SessionPrefs.getOptionList(getContext(), "sliderImage");
        // Each slider option gives two pager pages, its thumbnail then its large picture. For example, 3
        // options give 6 pages. With no options, two empty URLs keep two placeholder pages.
        if(sliderImages.size() > 0) {
            for (int i = 0; i < sliderImages.size(); i++) {
                imageUrls.add(sliderImages.get(i).getThumb());
                imageUrls.add(sliderImages.get(i).getLarge());
            }
        }else {
            imageUrls.add("");
            imageUrls.add("");
        }

        // Log.d throws NullPointerException for a null message, so these SessionPrefs getters must
        // not return null here.
        Log.d("cropid", SessionPrefs.getCropId(getContext()));
        Log.d("stageid", SessionPrefs.getStageId(getContext()));
        Log.d("partid", SessionPrefs.getPartId(getContext()));
        Log.d("optionid", optionId);

        problemDescText = (TextView) view.findViewById(R.id.option_ProblemDesc);
        submitButton = (Button) view.findViewById(R.id.btn_optionSubmit);

        backgroundImage = (ImageView) view.findViewById(R.id.background_image);
        optionImageView = (CircleImageView) view.findViewById(R.id.option_image);
        titleText = (TextView) view.findViewById(R.id.title);
        descriptionText = (TextView) view.findViewById(R.id.description);
        uploadImageLayout = (RelativeLayout) view.findViewById(R.id.UploadImage_layout);
        imageRecyclerView = (RecyclerView) view.findViewById(R.id.image_recyclerView);

        // Hidden until the first image is added.
        if(selectedImages.size() == 0){
            imageRecyclerView.setVisibility(View.GONE);
        }else {
            imageRecyclerView.setVisibility(View.VISIBLE);
        }

        backgroundPager = (ViewPager) view.findViewById(R.id.background_image_viewPage);
        // imageUrls is fully built above, so the page count is fixed by the time the adapter is
        // attached.
        ImagePagerAdapter backgroundAdapter = new ImagePagerAdapter(getContext());
        backgroundPager.setAdapter(backgroundAdapter);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.crop1)
                .error(R.drawable.crop1);
        // Both images show crop1 while loading and on error, which also covers an empty stored
        // URL.
        Glide.with(context).load(parentOptionImage)
                .apply(options)
                .into(backgroundImage);

        RequestOptions optionsCategory = new RequestOptions()
                .placeholder(R.drawable.crop1)
                .error(R.drawable.crop1);
        Glide.with(context)
                .load(optionImage)
                .apply(optionsCategory)
                .into(optionImageView);

        // Html.fromHtml returns a Spanned, and string concatenation turns it back into plain text,
        // so tags in optionDesc are stripped and no styling is kept.
        titleText.setText("Title : " + optionTitle);
        descriptionText.setText("Description : " + Html.fromHtml(optionDesc));


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An upload starts only when a network is available and the description is not
                // empty; images are optional. Each tap with valid input starts a new task and
                // shows the progress dialog.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    if (problemDescText.getText().toString().isEmpty() != true) {
                        new ProblemUploadTask(getContext()).execute(new String[0]);
                    } else {
                        showError("write problem description");
                    }
                } else {
                    showError(getResources().getString(R.string.no_internet));
                }

            }
        });

        uploadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button captures a photo and the positive one opens the gallery;
                // with cancel turned off, back and outside taps do not close the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setMessage(getResources().getString(R.string.message))
                        .setTitle(getResources().getString(R.string.choose_to_upload))
                        .setNegativeButton(getResources().getString(R.string.capture_image), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Without a camera the snackbar is shown and the host activity is
                                // finished.
                                if(hasCamera() == false) {
                                    Snackbar.make(uploadImageLayout, getResources().getString(R.string.CameraNotSupport), Snackbar.LENGTH_LONG).show();
                                    getActivity().finish();
                                }else {
                                    dispatchTakePicture();
                                }
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.gallery), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                pickFromGallery();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.setCancelable(false);
                alertDialog.show();

                // An AlertDialog creates its buttons only once it is shown, so their colors are
                // set after show().
                Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                nbutton.setTextColor(getResources().getColor(R.color.black));
                pbutton.setTextColor(getResources().getColor(R.color.black));
            }
        });
    }

    /**
     * Builds one ImageView per page from imageUrls, filled with crop1 and then loaded by Glide.
     * Tapping a page opens FullImageViewActivity with that page's URL in the "image" extra. Each
     * view is added at index 0 and returned as the page key.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        Context context;

        ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.crop1);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.crop1)
                    .error(R.drawable.crop1);

            Glide.with(OptionTwoFragment.this.context).load(imageUrls.get(position))
                    .apply(options)
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), FullImageViewActivity.class);
                    intent.putExtra("image", imageUrls.get(position));
                    getContext().startActivity(intent);
                }
            });
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity is the match.
            return view == object;
        }

        @Override
        public int getCount() {
            // At least two pages, since onViewCreated fills imageUrls with two entries or more
            // before it creates this adapter.
            return imageUrls.size();
        }
    }
}
