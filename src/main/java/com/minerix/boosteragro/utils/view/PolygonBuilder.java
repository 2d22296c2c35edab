/*
 * Lets the user build and edit a polygon on a Google map out of draggable vertex markers, keeps an
 * undo history of vertex edits, and reports the outline and its area. addVertex, moveVertex and
 * removeVertex change the ordered marker list through setVertex, which reorders or inserts through
 * adjustPolygonWithRespectTo and then redraws the polygon from that list. The operation string
 * picks the ordering rule: under Crop.ADD a vertex goes in at its given index, otherwise the list
 * is rotated so that an appended vertex lands on the edge whose midpoint is nearest. Each public
 * edit pushes a PolygonVertexAction, and undoLastPolygonVertexAction replays these in reverse.
 */
package com.minerix.boosteragro.utils.view;

import android.graphics.Color;
import android.location.Location;

import androidx.core.util.Pair;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.models.crop.Crop;
import com.minerix.boosteragro.utils.UnitsConverter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PolygonBuilder {
    private final GoogleMap mGoogleMap;

    private Polygon mPolygon;
    /**
     * Ordered vertices. The drawn outline follows this order, and the closing edge joins the last
     * index to index 0.
     */
    private ArrayList<Marker> mPolygonMarkers;
    /**
     * False until the first vertex arrives; that vertex is only stored, and no polygon is drawn.
     * Nothing sets it back to false, so every later vertex takes the adjust-and-redraw path.
     */
    private boolean mMarkerClicked = false;

    /**
     * Scratch list, refilled on each adjustment. It holds the metres from the reference marker to
     * each edge midpoint, where index n is the edge from vertex n to vertex n+1.
     */
    private final ArrayList<Double> mDistancesFromMidPointsOfPolygonEdges;

    /**
     * Undo stack; its last element is the most recent edit.
     */
    private ArrayList<PolygonVertexAction> mPolygonVertexActions;
    private String mOperation;

    private static final int ADD = 1;
    private static final int MOVE = 2;
    private static final int REMOVE = 3;

    public PolygonBuilder(GoogleMap googleMap, String operation) {
        this.mGoogleMap = googleMap;
        this.mPolygonMarkers = new ArrayList<>();
        this.mDistancesFromMidPointsOfPolygonEdges = new ArrayList<>();
        this.mPolygonVertexActions = new ArrayList<>();
        this.mOperation = operation;
    }

    public void addVertex(LatLng vertex, int position){
         Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .draggable(true)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_circle_marker))
                    .position(vertex));

        setVertex(marker, ADD, position);

        // Recorded after setVertex, so the action's default position is the new last index.
        mPolygonVertexActions.add(new PolygonVertexAction(ADD, marker.getPosition(), position));
    }

    public void moveVertex(Marker marker){
        // Runs before setVertex redraws. mPolygon still holds the outline from the last redraw, so
        // its first point with no matching marker is taken as the moved vertex's earlier spot. If
        // no such point is found, the move is applied but not recorded.
        Pair<Integer, Marker> oldMarkerPositionAndInstance = getOldMarker();
        if(oldMarkerPositionAndInstance != null){
            PolygonVertexAction polygonVertexAction = new PolygonVertexAction(MOVE, marker.getPosition(), oldMarkerPositionAndInstance.first);
            if(oldMarkerPositionAndInstance.second != null) {
                polygonVertexAction.mOldVertex = new LatLng(oldMarkerPositionAndInstance.second.getPosition().latitude, oldMarkerPositionAndInstance.second.getPosition().longitude);
            }
            mPolygonVertexActions.add(polygonVertexAction);
        }
        setVertex(marker, MOVE, -1);
    }

    public void removeVertex(LatLng vertex){
        // Matches only exactly equal coordinates, and only the first match is removed. If nothing
        // matches, nothing is removed and the last index is returned, which is -1 for an empty
        // list.
        int removedPosition = removeMarker(vertex);
        if(!mPolygonMarkers.isEmpty()){
            setVertex(null, REMOVE, removedPosition);
        }

        mPolygonVertexActions.add(new PolygonVertexAction(REMOVE, vertex, removedPosition));
    }

    private int removeMarker(LatLng vertex){
        int position = mPolygonMarkers.size()-1; //Last
        for(int i=0; i < mPolygonMarkers.size(); i++){
            LatLng marker = mPolygonMarkers.get(i).getPosition();
            if(vertex.latitude == marker.latitude && vertex.longitude == marker.longitude){
                mPolygonMarkers.get(i).remove();
                mPolygonMarkers.remove(i);
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * A REMOVE carries no marker, so the current last marker serves as the reference point for
     * reordering.
     */
    private void setVertex(Marker marker, int action, int position) {
        if (mMarkerClicked) {
            if(action == REMOVE) {
                if (!mPolygonMarkers.isEmpty()) {
                    adjustPolygonWithRespectTo(mPolygonMarkers.get(mPolygonMarkers.size() - 1), action, position);
                }
            }else{
                adjustPolygonWithRespectTo(marker, action, position);
            }
            addPolygonToMap();
        } else {
            // First vertex: clear any earlier polygon and keep just this marker.
            if (mPolygon != null) {
                mPolygon.remove();
                mPolygon = null;
            }
            mPolygonMarkers.add(marker);
            mMarkerClicked = true;
        }
    }

    private void addPolygonToMap(){
        if (mPolygon != null) {
            mPolygon.remove();
            mPolygon = null;
        }

        PolygonOptions polygonOptions = new PolygonOptions();
        for (int i = 0; i < mPolygonMarkers.size(); i++) {
            polygonOptions.add(mPolygonMarkers.get(i).getPosition());
        }
        polygonOptions.strokeColor(Color.WHITE);
        polygonOptions.strokeWidth(4);
        polygonOptions.fillColor(Color.argb(60, 0, 0, 0));

        mPolygon = mGoogleMap.addPolygon(polygonOptions);
    }

    private void adjustPolygonWithRespectTo(Marker marker, int action, int position) {
        double min = 0;
        // Rotation happens only outside Crop.ADD and with three or more markers; otherwise the
        // list keeps its order.
        if(!mOperation.equals(Crop.ADD) && mPolygonMarkers.size() > 2) {
            mDistancesFromMidPointsOfPolygonEdges.clear();
            for (int n = 0; n < mPolygonMarkers.size(); n++) {
                ArrayList<LatLng> polygonEdgeMarkers = new ArrayList<>();
                if (n == mPolygonMarkers.size() - 1) {
                    polygonEdgeMarkers.add(mPolygonMarkers.get(mPolygonMarkers.size() - 1).getPosition());
                    polygonEdgeMarkers.add(mPolygonMarkers.get(0).getPosition());
                } else {
                    polygonEdgeMarkers.add(mPolygonMarkers.get(n).getPosition());
                    polygonEdgeMarkers.add(mPolygonMarkers.get(n + 1).getPosition());
                }
                // The edge midpoint is the plain mean of the latitudes and longitudes of the
                // edge's two endpoints.
                LatLng midPointOfEdges = computeCentroid(polygonEdgeMarkers);
                Location markerLocation = new Location("");
                markerLocation.setLatitude(marker.getPosition().latitude);
                markerLocation.setLongitude(marker.getPosition().longitude);
                Location midPointLocation = new Location("");
                midPointLocation.setLatitude(midPointOfEdges.latitude);
                midPointLocation.setLongitude(midPointOfEdges.longitude);
                // Location.distanceTo gives the distance in metres over the earth's surface.
                double distanceInMeters = markerLocation.distanceTo(midPointLocation);
                mDistancesFromMidPointsOfPolygonEdges.add(distanceInMeters);
                if (n == 0) {
                    min = distanceInMeters;
                } else {
                    if (distanceInMeters < min) {
                        min = distanceInMeters;
                    }
                }
            }

            int indexOfMin = minIndex(mDistancesFromMidPointsOfPolygonEdges);
            // Rotating right by size-indexOfMin-1 puts the nearest edge's start vertex at the last
            // index and its end vertex at index 0. For example, [a,b,c,d] with edge b-c nearest
            // gives indexOfMin 1 and 2 steps, so [c,d,a,b]; an appended marker then sits between b
            // and c.
            int nPositionsToRotate = mPolygonMarkers.size() - indexOfMin - 1;
            if (nPositionsToRotate != mPolygonMarkers.size()) {
                rotate(mPolygonMarkers, nPositionsToRotate);
            }
        }
        if(action == ADD){
            // Under Crop.ADD a vertex goes in at its given index, so undoing a removal puts it
            // back at its old index. A position of -1, or any other operation, appends the vertex.
            if(mOperation.equals(Crop.ADD) && position != -1){
                mPolygonMarkers.add(position, marker);
            }else{
                mPolygonMarkers.add(marker);
            }
        }
    }

    private static int minIndex(ArrayList<Double> listOfDistances){
        // indexOf returns the first occurrence, so a tie goes to the lowest edge index.
        return listOfDistances.indexOf(Collections.min(listOfDistances));
    }

    /**
     * Each step moves the last element to the front, a right rotation by one. The list is changed
     * in place and is also returned.
     */
    private static <T> ArrayList<T> rotate(ArrayList<T> list, int positions) {

        if (list.size() == 0) { return list;  }

        for (int i=0; i<positions; i++){
            list.add(0, list.remove(list.size()-1));
        }
        return list;
    }

    /**
     * Arithmetic mean of the coordinates; an empty list gives NaN from 0/0.
     */
    public LatLng computeCentroid(List<LatLng> points) {
        int size = points.size();
        double latSum = 0;
        double lngSum = 0;
        for (LatLng point : points) {
            latSum += point.latitude;
            lngSum += point.longitude;
        }
        return new LatLng(latSum / size, lngSum / size);
    }

    public ArrayList<Marker> getPolygonMarkers(){
        // Returns the live list, so any change a caller makes affects later edits.
        return mPolygonMarkers;
    }

    public ArrayList<LatLng> getPolygonVertices(){
        // Needs a drawn polygon, which exists only from the second vertex on. getPoints repeats
        // the first point at the end to close the ring, so that last point is dropped.
        ArrayList<LatLng> listFromPolygon = new ArrayList<>(mPolygon.getPoints());

        return new ArrayList<>(listFromPolygon.subList(0, listFromPolygon.size()-1));
    }

    public Double getPolygonArea(){
        // computeArea gives square metres, and dividing by 10000 gives hectares: 25000 square
        // metres becomes 2.5 before truncation to one decimal.
        return UnitsConverter.getInstance().truncateDecimals(SphericalUtil.computeArea(mPolygon.getPoints())/10000, 1);
    }

    public void clearMap() {
        // Clears everything drawn on the map but leaves the marker list, mPolygon and the undo
        // stack as they are.
        mGoogleMap.clear();
    }

    public void resetPolygonVertexActions() {
        // Drops the undo history, so undo does nothing until a new edit is made.
        mPolygonVertexActions = new ArrayList<>();
    }

    public void undoLastPolygonVertexAction() {
        // The replays below call the public edit methods, which push their own actions, and the
        // extra removes pop those so the stack shrinks by exactly one. MOVE replays as a remove at
        // the new spot plus an add at the old spot and index, and pops both of the actions they
        // push.
        if(!mPolygonVertexActions.isEmpty()) {
            PolygonVertexAction lastAction = mPolygonVertexActions.remove(mPolygonVertexActions.size()-1);
            switch (lastAction.mAction) {
                case ADD:
                    removeVertex(lastAction.mVertex);
                    break;
                case REMOVE:
                    addVertex(lastAction.mVertex, lastAction.mPosition);
                    break;
                case MOVE:
                    removeVertex(lastAction.mVertex);
                    mPolygonVertexActions.remove(mPolygonVertexActions.size()-1);
                    addVertex(lastAction.mOldVertex, lastAction.mPosition);
            }
            mPolygonVertexActions.remove(mPolygonVertexActions.size()-1);
        }
    }

    public int getPolygonVertexActionsCount(){
        return mPolygonVertexActions.size();
    }

    /**
     * The temporary marker is added and removed at once; only its position is read afterwards.
     * Returns that point's index in the polygon's point list, or null when there is no polygon or
     * when every point matches a marker.
     */
    private Pair<Integer, Marker> getOldMarker() {
        Marker oldMarker = null;
        if(mPolygon != null) {
            ArrayList<LatLng> currentMarkers = new ArrayList<>();

            for (int i = 0; i < mPolygonMarkers.size(); i++) {
                currentMarkers.add(mPolygonMarkers.get(i).getPosition());
            }

            for (int n = 0; n < mPolygon.getPoints().size(); n++) {
                if (!currentMarkers.contains(mPolygon.getPoints().get(n))) {
                    oldMarker = mGoogleMap.addMarker(new MarkerOptions()
                            .draggable(true)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_circle_marker))
                            .position(mPolygon.getPoints().get(n)));
                    oldMarker.remove();
                    return new Pair<>(n, oldMarker);
                }
            }
        }

        return null;
    }

    /**
     * Undo record holding the action code, the vertex placed or removed (the new spot for MOVE),
     * the spot before a MOVE, and the index to restore.
     */
    private class PolygonVertexAction{
        int mAction;
        LatLng mVertex;
        LatLng mOldVertex;
        int mPosition;

        PolygonVertexAction(int action, LatLng vertex, int position) {
            this.mAction = action;
            this.mVertex = vertex;
            // Read while the action is built, after the edit, so it is the index of the current
            // last marker. A given position replaces it only under Crop.ADD.
            mPosition = mPolygonMarkers.size()-1; //Last by default
            if(position != -1) {
                if(mOperation.equals(Crop.ADD)) {
                    mPosition = position;
                }
            }
        }
    }

    /**
     * Affects only later adjustments and actions recorded later, not the current order or the
     * recorded history.
     */
    public void setOperation(String operation){
        this.mOperation = operation;
    }
}
