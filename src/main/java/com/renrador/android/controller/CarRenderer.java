/*
 * Draws cars on a Google map through the clustering library. Each car becomes a marker tinted with
 * its own color and rotated to its heading, while a group of more than four cars becomes one round
 * icon with a size label. The constructor prepares two icon generators whose backgrounds and text
 * view are reused for every icon, and cluster icons are cached by size bucket in mIcons. After
 * each cluster change the renderer counts the visible clusters and reports the number to an
 * optional listener. A car without a hint also gets a text hint marker the first time it is drawn,
 * and that marker is stored on the car.
 */
package com.renrador.android.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.renrador.android.R;
import com.renrador.android.model.Car;
import com.renrador.android.utils.ClustersCountListener;

import java.util.Set;

public class CarRenderer extends DefaultClusterRenderer<Car> {

    /**
     * Receives the visible cluster count after each cluster change; while it is null, no count is
     * computed.
     */
    private ClustersCountListener listener;

    /**
     * Starting visibility of newly made hint markers, combined with the car's checked flag; the
     * constructor sets it to false.
     */
    private boolean hintsAreVisible;
    private Context context;
    private GoogleMap map;
    /**
     * Cluster icons keyed by the bucket from getBucket, so clusters whose sizes fall in the same
     * bucket share one descriptor.
     */
    private SparseArray<BitmapDescriptor> mIcons = new SparseArray<BitmapDescriptor>();
    private final IconGenerator mIconGenerator;
    private final IconGenerator mClusterIconGenerator;
    /**
     * Inner fill layer of the cluster background; onBeforeClusterRendered sets its paint color
     * just before a new cluster icon is drawn.
     */
    private ShapeDrawable mColoredCircleBackground;

    private final float mDensity;

    public CarRenderer(Activity context, GoogleMap map,
                       ClusterManager<Car> clusterManager) {

        super(context, map, clusterManager);
        hintsAreVisible = false;
        this.context = context;
        this.map = map;
        mIconGenerator = new IconGenerator(context);
        mClusterIconGenerator = new IconGenerator(context);
        mIconGenerator.setBackground(context.getResources().getDrawable(R.drawable.pin_arrow_white));

        // Must be set before makeSquareTextView and makeClusterBackground below, because both
        // scale their sizes by it.
        mDensity = context.getResources().getDisplayMetrics().density;

        mClusterIconGenerator.setContentView(makeSquareTextView(context));
        mClusterIconGenerator.setTextAppearance(R.style.ClusterIcon_TextAppearance);
        // makeClusterBackground also assigns mColoredCircleBackground, which
        // onBeforeClusterRendered needs.
        mClusterIconGenerator.setBackground(makeClusterBackground());
    }


    @Override
    protected void onBeforeClusterItemRendered(Car car,
                                               MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(car, markerOptions);

        // The pin is tinted per car, so a new descriptor is built on every call instead of being
        // shared.
        markerOptions.icon(drawMarker(car, mIconGenerator.makeIcon()));
        // A centered anchor keeps the icon over the car's position and makes the rotation below
        // turn it around its middle.
        markerOptions.anchor(0.5f, 0.5f);

        // The heading is truncated to whole degrees; for example 87.9 gives 87.
        markerOptions.rotation(car.getDirection().intValue());
        // Unchecked cars still get a marker, but it starts hidden.
        markerOptions.visible(car.isChecked());

        // The hint is made once and kept on the car, so later renders of the same car do not add a
        // second label marker.
        if (car.getHint() == null) {
            car.setHint(addHint(car));
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<Car> cluster, MarkerOptions markerOptions) {
        // Cluster icons are cached per bucket.
        int bucket = getBucket(cluster);
        BitmapDescriptor descriptor = mIcons.get(bucket);
        if (descriptor == null) {
            // The fill is set to the dark background color before drawing, so it sits inside the
            // red ring from makeClusterBackground.
            mColoredCircleBackground.getPaint().setColor(context.getResources().getColor(R.color.background_dark));
            // getClusterText turns the bucket into the label, so every cluster in one bucket shows
            // the same text.
            descriptor = BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(getClusterText(bucket)));
            mIcons.put(bucket, descriptor);
        }
        markerOptions.icon(descriptor);
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<Car>> clusters) {
        super.onClustersChanged(clusters);
        onChangedCluster(clusters);
    }

    /**
     * Counts only clusters that are StaticCluster instances, lie inside the map's current visible
     * bounds and hold more than four cars; three visible clusters of 6, 3 and 10 cars give a count
     * of 2. Nothing happens without a listener, and a count of zero is still reported.
     */
    private void onChangedCluster(Set<? extends Cluster<Car>> clusters) {
        if (listener != null) {
            int count = 0;
            for (Cluster<Car> cluster : clusters) {
                if (cluster instanceof StaticCluster) {
                    final VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();

                    if (visibleRegion.latLngBounds.contains(((StaticCluster<Car>) cluster).getPosition()) && shouldRenderAsCluster(cluster)) {
                        count++;
                    }

                }
            }
            listener.onClustersCountChanged(count);
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Render as a cluster only when it holds more than four cars.
        if (cluster.getSize() > 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the generator's pin onto a new ARGB_8888 bitmap through a MULTIPLY color filter, so
     * white areas take the car's color and darker areas stay dark. A color of "0" is replaced by a
     * fixed default color; if parsing throws, the exception is logged, no filter is set and the
     * pin is drawn untinted.
     */
    private BitmapDescriptor drawMarker(Car car, Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        Paint paint = new Paint();
        canvas.setBitmap(out);
        try {
            paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("0".equals(car.getColor()) ? "#ff536f" : car.getColor()), PorterDuff.Mode.MULTIPLY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return (BitmapDescriptorFactory.fromBitmap(out));

    }

    /**
     * Passing null stops the count from being computed and reported.
     */
    public void setListener(ClustersCountListener listener) {
        this.listener = listener;
    }

    /**
     * Stacks the colored oval on a red oval and insets it 3 dp on every side, so a red ring shows
     * around the fill; at density 2.0 the inset is 6 px.
     */
    private LayerDrawable makeClusterBackground() {
        mColoredCircleBackground = new ShapeDrawable(new OvalShape());
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(context.getResources().getColor(R.color.red));
        LayerDrawable background = new LayerDrawable(new Drawable[]{outline, mColoredCircleBackground});
        int strokeWidth = (int) (mDensity * 3);
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return background;
    }

    /**
     * Text view that cluster labels are drawn into; SquareTextView keeps the icon square, and 12
     * dp of padding on each side (24 px at density 2.0) sets the space around the text.
     */
    private SquareTextView makeSquareTextView(Context context) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.text);
        int twelveDpi = (int) (12 * mDensity);
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return squareTextView;
    }

    /**
     * Adds a half-transparent label marker directly on the map, outside the cluster manager, at
     * the car's coordinates. The text is the name with all whitespace removed, a space and the
     * number, so name "Van 3" and number "77" give "Van3 77". The marker is visible only when the
     * car is checked and hints are enabled.
     */
    private Marker addHint(Car car) {
        StringBuffer buffer = new StringBuffer();
        String name = car.getName();
        String number = car.getNumber();
        LatLng latLng = new LatLng(car.getLatitude(), car.getLongitude());
        buffer.append(name.replaceAll("\\s", "")).append(" ").append(number);

        // A fresh generator per hint uses the library's default bubble style, not the tinted pin
        // background.
        IconGenerator iconGenerator = new IconGenerator(context);

        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(buffer.toString())))
                .position(latLng)
                .alpha(0.5f)
                .visible(car.isChecked() && hintsAreVisible)
                .anchor(iconGenerator.getAnchorU(), iconGenerator.getAnchorV());

        return map.addMarker(markerOptions);

    }

}
