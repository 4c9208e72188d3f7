/*
 * Runs a swipeable welcome carousel built from the Slide list passed in the "results" intent
 * extra, where each page shows a foreground image, a cropped background image, a title and a
 * description. A page-change listener shows the skip text only on the last slide. Tapping it
 * records in preferences that the first run is over and opens LoginActivity for a result. When
 * login reports success, this screen passes an OK result back to its own caller and closes; when
 * login is cancelled, it just closes.
 */
package tr.brirovex.huqqamanagement.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import app.core.base.model.Slide;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.AutoScrollViewPager;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class WelcomeActivity extends AppCompatActivity {

    // ************************** Defined Variables ************************* //
    public Activity hostActivity;

    /**
     * Its visibility is driven by the page listener below, so it only changes once a page is
     * selected.
     */
    public MyTextView skipText;

    // Pager View objects
    public AutoScrollViewPager viewPager;
    public CirclePageIndicator indicator;

    /**
     * Backs both the adapter's page count and the last-page test, so every page index refers to a
     * position in this list.
     */
    public ArrayList<Slide> slides;

    // ************************** Main Functions **************************** //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = this;

        // The cast is unchecked, so the caller must put an ArrayList of Slide under "results".
        slides = (ArrayList<Slide>) getIntent().getSerializableExtra("results");

        setContentView(R.layout.activity_welcome);

        skipText = findViewById(R.id.tv_skip);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "PREF" file's FIRST_TIME flag is set to false; apply() writes it in the
                // background, so the login screen starts without waiting for the disk.
                SharedPreferences.Editor editor = APP.appContext.getSharedPreferences("PREF", Context.MODE_PRIVATE).edit();
                editor.putBoolean("FIRST_TIME", false);
                editor.apply();
                Intent intent = new Intent(hostActivity, LoginActivity.class);
                // Request code 1 is the value onActivityResult tests, so the two must stay in
                // step.
                startActivityForResult(intent, 1);

            }
        });

        viewPager = findViewById(R.id.jazzy_pager);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            // page scrolled
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // page selected: the skip text is shown only on the last page
            @Override
            public void onPageSelected(int position) {
                // With 4 slides, only position 3 makes the skip text visible, and moving back to
                // position 2 hides it again.
                if (position == slides.size() - 1) {
                    skipText.setVisibility(View.VISIBLE);
                } else {
                    skipText.setVisibility(View.GONE);
                }
            }

            // scroll state changed
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        indicator = findViewById(R.id.indicator);

        // The adapter is set before the indicator is bound, because the indicator reads its page
        // count from the pager's adapter.
        viewPager.setAdapter(new ImagePagerAdapter());
        indicator.setViewPager(viewPager);

    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Only results from the login screen started with request code 1 are handled here; other
        // request codes are ignored.
        if (requestCode == 1) {
            // Login succeeded only if the result code is OK and the "result" extra is exactly
            // "OK"; the same pair is then passed back to whoever opened this screen.
            if (resultCode == RESULT_OK && returnedIntent.getStringExtra("result").contentEquals("OK")) {
                Intent myIntent = new Intent();
                myIntent.putExtra("result", "OK");
                setResult(RESULT_OK, myIntent);
                finish();
            }
            // A cancelled login also closes the carousel. Any other result code leaves it open.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }


    /**
     * Builds each page on demand from the slide at the same position; the page view itself serves
     * as the key object.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        // page count
        @Override
        public int getCount() {
            return slides.size();
        }

        // creates the page at the given position
        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so the view is attached to the pager's container by hand
            // further down.
            View itemView = inflater.inflate(R.layout.item_welcome, null);

            SimpleDraweeView draweeView = itemView.findViewById(R.id.img);
            draweeView.setImageURI(Uri.parse(slides.get(position).imageUrl));

            SimpleDraweeView draweeView1 = itemView.findViewById(R.id.img1);
            draweeView1.setImageURI(Uri.parse(slides.get(position).backgroundUrl));
            // Only the background image is set to centre-crop; the foreground image keeps the
            // hierarchy's default scale type.
            draweeView1.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

            MyTextView tvTitle = itemView.findViewById(R.id.tvTitle);
            MyTextView tvDescription = itemView.findViewById(R.id.tvDescription);

            tvTitle.setText(slides.get(position).title);
            tvDescription.setText(slides.get(position).description);

            // The pager expects the returned page to already be inside its container, so it is
            // added before it is returned.
            view.addView(itemView);

            return itemView;
        }

        // whether the page view belongs to the given object
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        // removes the page at the given position
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root view of item_welcome to be a LinearLayout, or removing a
            // page throws a ClassCastException.
            container.removeView((LinearLayout) object);
        }

    }

}
