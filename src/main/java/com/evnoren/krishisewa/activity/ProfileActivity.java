/*
 * Shows the signed-in user's profile: a photo and name, contact and location fields, and three
 * counts of the problems the user has sent, solved and left pending. onCreate applies any saved
 * language, binds the views and, only when a network is available, starts fetchCropSolutions. Its
 * reply is parsed into the three count fields, and updateProblemCounts writes them to the screen
 * and then starts fetchUserDetail, so the two POST requests run one after the other and never at
 * once. Both requests send the saved session token and share one progress dialog through
 * showProgressDialog, and each onResponse drops a reply that arrives after the screen is
 * destroyed.
 */
package com.evnoren.krishisewa.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evnoren.krishisewa.R;
import com.evnoren.krishisewa.network.api.ApiCall;
import com.evnoren.krishisewa.network.api.ApiCallback;
import com.evnoren.krishisewa.network.api.ApiExecutor;
import com.evnoren.krishisewa.network.api.ApiRequestFactory;
import com.evnoren.krishisewa.network.api.RequestParams;
import com.evnoren.krishisewa.utils.AppUtils;
import com.evnoren.krishisewa.utils.MessageHelper;
import com.evnoren.krishisewa.utils.SessionPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bound views, the dialog and the counts are fields because the network callbacks run after
 * onCreate has returned, and they read and write this state.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Log tag used by both the Log calls and MessageHelper.showMessage in this screen; being
     * public and static, other code can refer to it too.
     */
    public static String TAG = "com.evnoren.krishisewa.activity.ProfileActivity";


    /**
     * Filled by Glide from the image URL in the user-detail reply; until then it shows whatever
     * the layout gives it.
     */
    CircleImageView profileImage;

    /**
     * The three total views are written by updateProblemCounts from the problem-list reply; the
     * others are written only by the user-detail reply, so they keep their layout text when that
     * request fails or never starts.
     */
    TextView userNameText,
            mobileNumberText,
            emailText,
            districtText,
            municipalityText,
            addressText,
            totalSentText,
            totalSolvedText,
            totalPendingText;
    /**
     * Opens the edit screen; see the listener set in onCreate.
     */
    Button editProfileButton;

    /**
     * Non-null exactly while showProgressDialog treats the dialog as up. This is the guard that
     * keeps a second dialog from being stacked when both requests show and hide it in turn.
     */
    ProgressDialog progressDialog;

    /**
     * The count fields are filled from the problem-list reply and read by updateProblemCounts.
     * They start at 0 for each new screen, and fetchCropSolutions runs once per onCreate, so the
     * += in the parse loop starts from zero.
     */
    int totalSent = 0 ;
    int totalSolved = 0 ;
    int totalPending = 0 ;

    String problemsJson = "[\n" +
            "    {\n" +
            "        \"problem_id\": \"1\",\n" +
            "        \"title\": \"Cauliflower\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Seedling\",\n" +
            "        \"part\": \"Root\",\n" +
            "        \"moption\": null,\n" +
            "        \"brief\": \"test problem from me \",\n" +
            "        \"image\": [\n" +
            "            {\n" +
            "                \"thumb\": \"\",\n" +
            "                \"large\": \"https://media.example/application/uploads/problem/c24923e27037701847759bd7679ef9b0.jpg\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"created_date\": \"2019-01-29 13:46:48\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 0\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"status\": 0\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"2\",\n" +
            "        \"title\": \"Cauliflower\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Flowering\",\n" +
            "        \"part\": \"Flower\",\n" +
            "        \"moption\": null,\n" +
            "        \"brief\": \"flowers are destroyed before fully develop\",\n" +
            "        \"image\": [\n" +
            "            {\n" +
            "                \"thumb\": \"\",\n" +
            "                \"large\": \"https://media.example/application/uploads/problem/f1644b8be03d4020b02b0373117a7f5a.jpg\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"created_date\": \"2019-02-01 15:05:11\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 1,\n" +
            "            \"introduction\": \"Introduction to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"symptom\": \"Symptoms to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"precaution\": \"Precaution to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"cm_physical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_biological\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_botanical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_organic\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_others\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\"\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"user_message\": \"Thank you for your solution\",\n" +
            "            \"admin_message\": \"no problem\",\n" +
            "            \"solution_verify\": \"1\",\n" +
            "            \"verify_date\": \"2019-02-15\"\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"3\",\n" +
            "        \"title\": \"Cauliflower\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Flowering\",\n" +
            "        \"part\": \"Stem\",\n" +
            "        \"moption\": null,\n" +
            "        \"brief\": \"test\",\n" +
            "        \"image\": [\n" +
            "            {\n" +
            "                \"thumb\": \"\",\n" +
            "                \"large\": \"https://media.example/application/uploads/problem/72d70d3ab15798c40f22e1c3ad91c4bf.jpg\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"created_date\": \"2019-02-05 12:34:39\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 1,\n" +
            "            \"introduction\": \"Introduction to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"symptom\": \"Symptoms to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"precaution\": \"Precaution to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"cm_physical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_biological\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_botanical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_organic\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_others\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\"\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"user_message\": \"Thank you for your solution\",\n" +
            "            \"admin_message\": \"Your solution is available\",\n" +
            "            \"solution_verify\": \"1\",\n" +
            "            \"verify_date\": \"2019-02-14\"\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"4\",\n" +
            "        \"title\": \"Cauliflower\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Flowering\",\n" +
            "        \"part\": \"Stem\",\n" +
            "        \"moption\": null,\n" +
            "        \"brief\": \"testing\",\n" +
            "        \"image\": [],\n" +
            "        \"created_date\": \"2019-02-05 12:35:18\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 1,\n" +
            "            \"introduction\": \"Introduction to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"symptom\": \"Symptoms to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"precaution\": \"Precaution to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"cm_physical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_biological\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_botanical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_organic\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_others\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\"\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"user_message\": \"\",\n" +
            "            \"admin_message\": \"\",\n" +
            "            \"solution_verify\": \"0\",\n" +
            "            \"verify_date\": null\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"5\",\n" +
            "        \"title\": \"Cauliflower\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Flowering\",\n" +
            "        \"part\": \"Stem\",\n" +
            "        \"moption\": null,\n" +
            "        \"brief\": \"testing\",\n" +
            "        \"image\": [],\n" +
            "        \"created_date\": \"2019-02-05 12:47:26\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 1,\n" +
            "            \"introduction\": \"Introduction to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"symptom\": \"Symptoms to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"precaution\": \"Precaution to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"cm_physical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_biological\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_botanical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_organic\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_others\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\"\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"user_message\": \"Thank you for your solution\",\n" +
            "            \"admin_message\": \"solution is available\",\n" +
            "            \"solution_verify\": \"1\",\n" +
            "            \"verify_date\": \"2019-02-15\"\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"6\",\n" +
            "        \"title\": \"Cauliflower\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Flowering\",\n" +
            "        \"part\": \"Flower\",\n" +
            "        \"moption\": null,\n" +
            "        \"brief\": \"testing\",\n" +
            "        \"image\": [],\n" +
            "        \"created_date\": \"2019-02-11 10:48:10\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 0\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"status\": 0\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"7\",\n" +
            "        \"title\": \"Cauliflower\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Flowering\",\n" +
            "        \"part\": \"Flower\",\n" +
            "        \"moption\": null,\n" +
            "        \"brief\": \"testing problem\",\n" +
            "        \"image\": [\n" +
            "            {\n" +
            "                \"thumb\": \"\",\n" +
            "                \"large\": \"https://media.example/application/uploads/problem/dbf66bfa1072d520d3e552a73a62f91c.jpg\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"created_date\": \"2019-02-11 10:49:26\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 0\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"status\": 0\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"8\",\n" +
            "        \"title\": \"Tomato\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Solanaceae Group\",\n" +
            "        \"stage\": \"Vegatative\",\n" +
            "        \"part\": \"Leaf\",\n" +
            "        \"moption\": \"Nutrition deficiecny\",\n" +
            "        \"brief\": \"nutrition deficiency test\",\n" +
            "        \"image\": [],\n" +
            "        \"created_date\": \"2019-02-11 16:33:22\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 1,\n" +
            "            \"introduction\": \"Introduction to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"symptom\": \"Symptoms to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"precaution\": \"Precaution to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"cm_physical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_biological\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_botanical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_organic\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_others\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\"\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"user_message\": \"Thank you for your solution\",\n" +
            "            \"admin_message\": \"its ok\",\n" +
            "            \"solution_verify\": \"0\",\n" +
            "            \"verify_date\": \"2019-02-15\"\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"10\",\n" +
            "        \"title\": \"Broccoli\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Seedling\",\n" +
            "        \"part\": \"Root\",\n" +
            "        \"moption\": null,\n" +
            "        \"brief\": \"root decay\",\n" +
            "        \"image\": [],\n" +
            "        \"created_date\": \"2019-02-17 13:58:55\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 0\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"status\": 0\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"11\",\n" +
            "        \"title\": \"Broccoli\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Seedling\",\n" +
            "        \"part\": \"Root\",\n" +
            "        \"moption\": null,\n" +
            "        \"brief\": \"pest\",\n" +
            "        \"image\": [],\n" +
            "        \"created_date\": \"2019-02-17 13:59:30\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 0\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"status\": 0\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"12\",\n" +
            "        \"title\": \"Cauliflower\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Seedling\",\n" +
            "        \"part\": \"Root\",\n" +
            "        \"moption\": null,\n" +
            "        \"brief\": \"fungal\",\n" +
            "        \"image\": [\n" +
            "            {\n" +
            "                \"thumb\": \"\",\n" +
            "                \"large\": \"https://media.example/application/uploads/problem/092c8e530cb68599771adad744c64ac9.jpg\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"created_date\": \"2019-02-17 14:58:25\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 0\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"status\": 0\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"13\",\n" +
            "        \"title\": \"Tomato\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Solanaceae Group\",\n" +
            "        \"stage\": \"Seedling\",\n" +
            "        \"part\": \"Leaf\",\n" +
            "        \"moption\": \"Insect\",\n" +
            "        \"brief\": \"all the plant are decayed\",\n" +
            "        \"image\": [],\n" +
            "        \"created_date\": \"2019-02-18 15:14:28\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 1,\n" +
            "            \"introduction\": \"Introduction to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"symptom\": \"Symptoms to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"precaution\": \"Precaution to Nitrogen deficiency on Tomato during seedling stage under leaf.\",\n" +
            "            \"cm_physical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_biological\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_botanical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"cm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_organic\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_chemical\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\",\n" +
            "            \"tm_others\": \"Nitrogen deficiency on Tomato during seedling stage under leaf.\\r\\n\"\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"user_message\": \"\",\n" +
            "            \"admin_message\": \"\",\n" +
            "            \"solution_verify\": \"0\",\n" +
            "            \"verify_date\": null\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"14\",\n" +
            "        \"title\": \"Cauliflower\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Seedling\",\n" +
            "        \"part\": \"Leaf\",\n" +
            "        \"moption\": \"Insect\",\n" +
            "        \"brief\": \"white fly\",\n" +
            "        \"image\": [],\n" +
            "        \"created_date\": \"2019-02-27 16:55:57\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 0\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"status\": 0\n" +
            "        }\n" +
            "    },\n" +
            "    {\n" +
            "        \"problem_id\": \"16\",\n" +
            "        \"title\": \"Broccoli\",\n" +
            "        \"category\": \"Vegetable\",\n" +
            "        \"cgroup\": \"Cole Group\",\n" +
            "        \"stage\": \"Seedling\",\n" +
            "        \"part\": \"Root\",\n" +
            "        \"moption\": null,\n" +
            "        \"brief\": \"test\",\n" +
            "        \"image\": [],\n" +
            "        \"created_date\": \"2019-02-28 15:57:01\",\n" +
            "        \"solution\": {\n" +
            "            \"status\": 0\n" +
            "        },\n" +
            "        \"problem_verify\": {\n" +
            "            \"status\": 0\n" +
            "        }\n" +
            "    }\n" +
            "]";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the user has picked a language, the resources' configuration is switched to it
        // here, before setContentView, so the layout and every getString below come out in that
        // language. Without a saved choice the device locale is left as it is.
        if (SessionPrefs.isLanguageSet(this)) {
            String languageToLoad = SessionPrefs.getLanguage(this);
            Locale locale = new Locale(languageToLoad);
            // Also changes the process-wide default locale, which affects any formatting in the
            // app that does not name a locale itself.
            Locale.setDefault(locale);
            Resources resources = getResources();
            // A copy of the current configuration is changed and then pushed back through
            // updateConfiguration, rather than editing the live object.
            Configuration config = new Configuration(resources.getConfiguration());
            config.locale = locale;

            config.setLocale(locale);
            // Sets the layout direction from the chosen locale, so a right-to-left language
            // mirrors the screen.
            config.setLayoutDirection(locale);

            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        // Must come after the locale change, because the strings in the layout are resolved when
        // it is inflated.
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setTitle(getResources().getString(R.string.profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow acts like the back key, so it returns to whatever screen lies
        // below instead of starting a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Every view is looked up before any request starts, because the callbacks write to these
        // fields once a reply arrives.
        profileImage =  (CircleImageView)findViewById(R.id.profile_imageView);
        totalSentText = (TextView)findViewById(R.id.tot_ProblemSent);
        totalSolvedText = (TextView)findViewById(R.id.tot_ProblemSolved);
        totalPendingText = (TextView)findViewById(R.id.tot_ProblemPending);
        userNameText = (TextView)findViewById(R.id.profile_userName);
        editProfileButton = (Button)findViewById(R.id.btn_edit_profile);

        mobileNumberText = (TextView)findViewById(R.id.profileNumber);
        emailText = (TextView)findViewById(R.id.profileEmail);
        districtText = (TextView)findViewById(R.id.profileDistrict);
        municipalityText = (TextView)findViewById(R.id.profileMunicipality);
        addressText = (TextView)findViewById(R.id.profileLocalAddress);

        // When offline, nothing is requested and no message is shown. The counts and profile
        // fields keep their layout values, and fetchUserDetail is skipped as well, since it only
        // runs after the problem list has been handled.
        if(AppUtils.isNetworkAvailable(this)){
            fetchCropSolutions();
        }

        // Opens the edit screen on top of this one. The profile is fetched only from onCreate, so
        // coming back here still shows the values loaded before the edit.
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, EditProfileActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the screen goes (for example on rotation) would leak its
        // window.
        showProgressDialog(false);
        super.onDestroy();
    }



    /**
     * Shows or hides the one shared dialog. A show while one is already up does nothing, and a
     * hide when none is up does nothing, so callers may call either in any state. A hide also
     * nulls the field so the next show builds a fresh dialog. The dialog is cancelable: cancelling
     * it with back dismisses it but leaves the field set, so a later show does nothing until a
     * hide clears the field.
     */
    private void showProgressDialog(boolean isEnabled) {
        if (isEnabled) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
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
     * Posts the session token to the crop solution endpoint and turns the reply into the three
     * counts. The reply comes back through the callback set here. Its success paths end in
     * updateProblemCounts, which is the only caller of fetchUserDetail.
     */
    private void fetchCropSolutions() {
        Map<String, String> postParams = new HashMap<>();

        try {
            // The dialog goes up before the request is built and stays up until onResponse or
            // onError hides it.
            showProgressDialog(true);
            // The saved session token is the only parameter sent.
            postParams.put("token", SessionPrefs.getToken(this));

            // The factory gives the call object for this endpoint; the callback below is attached
            // to it before the executor runs it.
            ApiCall apiCall = ApiRequestFactory.create(
                    this,
                    ApiRequestFactory.ApiEndpoint.CROP_SOLUTION);

            apiCall.setCallback(new ApiCallback() {
                @Override
                public void onError(int responseCode) {
                    // On any error the executor reports, the dialog is hidden and the cannot_login
                    // message is shown. The counts keep their layout values and the user detail is
                    // not requested.
                    showProgressDialog(false);
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.cannot_login), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(int responseCode, String responseJson) {
                    // A reply that comes after the screen is gone is dropped; a screen made anew
                    // (for example on rotation) asks again in onCreate.
                    if (isDestroyed()) {
                        return;
                    }

                    showProgressDialog(false);
                    // Logs the whole reply body through MessageHelper under this screen's tag.
                    MessageHelper.showMessage(TAG, "Response :::"+responseJson);
                    try {
                        // An object response carries a status; an array lists the problems
                        if(responseJson.startsWith("{")) {
                            JSONObject jobj = new JSONObject(responseJson);
                            // getString also accepts a JSON boolean and returns it as text, so
                            // both false and "false" compare equal below; equalsIgnoreCase also
                            // accepts other casings such as "False".
                            String strStatus = jobj.getString("status");
                            // The message value is not used, but getString throws when the key is
                            // absent. An object reply without a message therefore goes to the
                            // catch block and shows the error toast.
                            jobj.getString("message");
                            // A false status shows zero for all three counts and still goes on to
                            // the user detail through updateProblemCounts. Any other status value
                            // changes nothing on screen and does not request the user detail.
                            if (strStatus.equalsIgnoreCase("false")) {
                                totalSent = 0 ;
                                totalSolved = 0 ;
                                totalPending = 0 ;

                                updateProblemCounts();

                            }
                        }else {
                            // An array reply is taken as the list of problems the user has sent,
                            // one object per problem.
                            JSONArray problemArray = new JSONArray(responseJson);

                            // The sent count is assigned directly from the array length, so an
                            // empty array gives 0 for all three counts.
                            totalSent = problemArray.length();

                            // Each problem counts as exactly one of solved or pending, so solved
                            // plus pending always equals sent once the loop completes. Example:
                            // three problems whose solution status is 1, 0 and 1 give totalSent 3,
                            // totalSolved 2 and totalPending 1.
                            for (int i = 0; i < problemArray.length(); i++) {
                                JSONObject problemJson = problemArray.getJSONObject(i);

                                // getJSONObject throws if a problem has no solution object. That
                                // ends the whole count in the catch block; counts added so far
                                // stay in the fields but are never written to the views.
                                JSONObject solutionJson = problemJson.getJSONObject("solution");
                                // getString turns a numeric status of 1 into the text "1", so the
                                // compare matches whether the server sends a number or a string.
                                // Any other value, such as 0 or "2", counts as pending, while a
                                // missing status key throws.
                                if(solutionJson.getString("status").equals("1")){
                                    totalSolved += 1 ;
                                }else {
                                    totalPending += 1 ;
                                }

                            }

                            // Writes the counts to the screen and, through updateProblemCounts,
                            // starts the user-detail request.
                            updateProblemCounts();
                        }

                    } catch (JSONException e) {
                        // The dialog was already hidden before parsing began, so this hide does
                        // nothing; the toast is the only visible result of a malformed reply.
                        showProgressDialog(false);
                        e.printStackTrace();
                        Toast.makeText(ProfileActivity.this, getResources().getString(R.string.cannot_login), Toast.LENGTH_SHORT).show();

                    }
                }
            });

            // The request carries the endpoint URL and the token map built above.
            RequestParams apiRequestParams = new RequestParams();
            apiRequestParams.setUrl("https://www.app-api.example/api/crop/solution");

            apiRequestParams.setParams(postParams);

            // Only the parameter names are logged, so the token value itself is not written to the
            // log.
            MessageHelper.showMessage(TAG, "datapost:::"+postParams.keySet().toString());

            // Runs the request as a POST; the reply reaches the callback attached above.
            ApiExecutor apiExecutor = new ApiExecutor(apiCall, apiRequestParams);
            apiExecutor.execute(ApiExecutor.HttpMethod.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Writes the three counts to their views as decimal text, logs them, and then starts
     * fetchUserDetail. It is reached from both handled shapes of the problem-list reply, so the
     * profile fields are requested only after the counts are shown.
     */
    private void updateProblemCounts() {

        totalSentText.setText(String.valueOf(totalSent));
        totalSolvedText.setText(String.valueOf(totalSolved));
        totalPendingText.setText(String.valueOf(totalPending));

        Log.d(TAG,"TotalProblemSent : "+ totalSent );
        Log.d(TAG,"TotalProblemSolved : "+ totalSolved );
        Log.d(TAG,"TotalProblemPending : "+ totalPending );

        // This call is the only way the user-detail request starts, so anything that stops
        // updateProblemCounts from running also leaves the profile fields unfilled.
        fetchUserDetail();
    }

    /**
     * Posts the session token to the user-detail endpoint, stores parts of the reply in
     * SessionPrefs and fills the profile views and photo.
     */
    private void fetchUserDetail() {
        // The dialog is shown before the request is built, so every failure path below has to hide
        // it. Both catch blocks and onError do.
        showProgressDialog(true);

        Map<String, String> postParams = new HashMap<>();

        try {
            // Same token parameter as the problem-list request.
            postParams.put("token", SessionPrefs.getToken(this));

            ApiCall apiCall = ApiRequestFactory.create(
                    this,
                    ApiRequestFactory.ApiEndpoint.USER_DETAIL);

            apiCall.setCallback(new ApiCallback() {
                @Override
                public void onError(int responseCode) {
                    // On error the dialog is hidden and the cannot_login message is shown; the
                    // profile views keep whatever they showed before.
                    showProgressDialog(false);
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.cannot_login), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(int responseCode, String responseJson) {
                    // A reply that comes after the screen is gone is dropped, as above.
                    if (isDestroyed()) {
                        return;
                    }

                    showProgressDialog(false);

                    // Logs the full user-detail reply under this screen's tag.
                    MessageHelper.showMessage(TAG, "response from server:::"+responseJson);
                    try {
                        // The raw reply is saved before it is parsed, so even a reply that fails
                        // to parse below replaces the stored user detail.
                        SessionPrefs.saveUserDetail(ProfileActivity.this, responseJson);

                        JSONObject jsonObject = new JSONObject(responseJson);

                        // The image URL and full name are saved to SessionPrefs as soon as each is
                        // read. If a later key such as email is missing, getString throws, these
                        // two values stay saved, and no view on this screen is updated.
                        String user_imageurl = jsonObject.getString("image");
                        SessionPrefs.saveUserImage(ProfileActivity.this, user_imageurl);

                        String user_name = jsonObject.getString("fullname");
                        SessionPrefs.saveUserName(ProfileActivity.this, user_name);

                        String user_email = jsonObject.getString("email");
                        String user_mobileno = jsonObject.getString("mobile_no");
                        String user_district = jsonObject.getString("district_name");
                        String user_municipality = jsonObject.getString("municipality");
                        // The province and ward number are read but not shown; because getString
                        // throws on a missing key, a reply without either still ends in the catch
                        // block.
                        jsonObject.getString("province");
                        jsonObject.getString("ward_no");
                        String user_address = jsonObject.getString("address");

                        // Glide ties the load to this activity's lifecycle. The ic_user drawable
                        // is shown while the photo loads and also when the URL cannot be loaded.
                        Glide.with(ProfileActivity.this).load(user_imageurl)
                                .apply(new RequestOptions().placeholder(R.drawable.ic_user).error(R.drawable.ic_user)).into(profileImage);
                        // The text views are set only after every key has been read, so a reply is
                        // shown either in full or not at all.
                        userNameText.setText(user_name);
                        mobileNumberText.setText(user_mobileno);
                        emailText.setText(user_email);
                        districtText.setText(user_district);
                        municipalityText.setText(user_municipality);
                        addressText.setText(user_address);

                    } catch (JSONException e) {
                        // The dialog was already hidden before parsing, so only the trace and the
                        // toast take effect here.
                        showProgressDialog(false);
                        e.printStackTrace();
                        Toast.makeText(ProfileActivity.this, getResources().getString(R.string.cannot_login), Toast.LENGTH_SHORT).show();

                    }
                }
            });

            // Same request shape as the problem-list call: the endpoint URL, the token map, and a
            // POST through ApiExecutor.
            RequestParams apiRequestParams = new RequestParams();
            apiRequestParams.setUrl("https://www.app-api.example/api/user/detail");
            apiRequestParams.setParams(postParams);
            MessageHelper.showMessage(TAG, "post for User Detail:::"+postParams.keySet().toString());
            ApiExecutor apiExecutor = new ApiExecutor(apiCall, apiRequestParams);
            apiExecutor.execute(ApiExecutor.HttpMethod.POST);
        } catch (Exception e) {
            // If building or starting the request throws, the dialog shown at the top of this
            // method is hidden here so it does not stay on screen.
            showProgressDialog(false);
            e.printStackTrace();
        }

    }

}
