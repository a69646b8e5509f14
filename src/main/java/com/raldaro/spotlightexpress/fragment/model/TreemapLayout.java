/*
 * Lays out servers as a squarified treemap inside a width-by-height rectangle and returns
 * positioned, colored HeatmapLayoutItem objects. computeLayout first calls buildItems, which gives
 * each eligible server an area proportional to its share of the total score and a color, sorted
 * largest first. squarify then grows a row of items while the worst aspect ratio improves, and
 * layoutRow places each finished row as a strip at the cursor. The cursor, the remaining width and
 * height, rowThickness, horizontal and layoutItems are mutable state these private methods share
 * and update in turn, so the steps only work in that order.
 */
package com.raldaro.spotlightexpress.fragment.model;

import android.graphics.Color;

import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.ThemeResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TreemapLayout {
    
    private double width;
    private double height;
    private List<Server> servers = new ArrayList<Server>();
    
    /**
     * Output list: layoutRow appends each placed item, and computeLayout returns this same list.
     */
    private ArrayList<HeatmapLayoutItem> layoutItems = new ArrayList<HeatmapLayoutItem>();
    
    /**
     * Thickness of the strip being built; squarify sets it after every addition and layoutRow
     * resets it to 0.
     */
    private double rowThickness=0.0;
    /**
     * Set by shorterSide; true makes the strip a column along the left edge of the remaining area,
     * false a band along its top.
     */
    private Boolean horizontal=false;
    /**
     * Top-left corner of the still-empty area where the next row starts.
     */
    private double cursorX, cursorY;

    /**
     * Largest drop, in percent, of the contrast factor in colorFor; the lowest score in a severity
     * level gets 70 percent.
     */
    private static int brightnessFloor = 30;
    

    public TreemapLayout(List<Server> servers, int width, int height, String alarmId)
    {
        this.servers = servers;
        this.width=width;
        this.height=height;
    }

    /**
     * Returns max(w²·largest/sum², sum²/(w²·smallest)) for the row, counting testItem as if it
     * were already added. For areas 20 and 30 along side 10, sum² is 2500 and w² is 100, so the
     * terms are 100·30/2500 = 1.2 and 2500/(20·100) = 1.25, giving 1.25. A result of 0 means no
     * area at all, which squarify treats as an empty row.
     */
    private double worstRatio(List<HeatmapLayoutItem> row, double w,HeatmapLayoutItem testItem) {
        // caculate worst ratio in a list of children
        double rowAreaSum = 0.0d;
        double worstRatio = 0d;
        double s;

        for (HeatmapLayoutItem item:row) {
            //sum the areas
            rowAreaSum += item.getArea();
        }
        if( testItem != null )
        {
            rowAreaSum += testItem.getArea();
        }
        
        // Starts above any item's area, since each area is a share of width·height.
        double smallestArea = width * height * 10;
        double largestArea = 0d;
        for (HeatmapLayoutItem item:row) {
            //find max
            if (item.getArea() > largestArea) {
                largestArea = item.getArea();
            }
            //find min
            if (item.getArea() < smallestArea) {
                smallestArea = item.getArea();
            }
        }
        if( testItem != null )
        {
            //find max
            if (testItem.getArea() > largestArea) {
                largestArea = testItem.getArea();
            }
            //find min
            if (testItem.getArea() < smallestArea) {
                smallestArea = testItem.getArea();
            }
        }

        // set up the formid terms
        w *= w;
        rowAreaSum *= rowAreaSum;
        //
        if(rowAreaSum == 0 || smallestArea * w == 0 )
        {
            return 0;
        }
        
        s = w * largestArea / rowAreaSum;
        worstRatio = rowAreaSum / (smallestArea * w);
        // final worst ratio
        if (s > worstRatio) {
            worstRatio = s;
        }
        return worstRatio;
    }

    /**
     * Strip thickness is the total row area divided by the side it lies along; areas 20+30 along
     * side 10 give 5. The result is stored in rowThickness.
     */
    private double computeRowThickness(ArrayList<HeatmapLayoutItem> row, double rowAreaLength) {
        // helper function to compute the thickness of row
        double rowLength = 0.0d;
        for (HeatmapLayoutItem item:row) {
            rowLength += item.getArea();
        }
        return rowLength / rowAreaLength;
    }

    /**
     * Maps value within [min, max] to a contrast factor from 0.7 to 1.0, lowers baseColor's
     * saturation by that factor, then scales its RGB channels by it again, so lower scores come
     * out paler and darker. With min 10, max 50 and value 30 the percent is 70 + 30·0.5 = 85, so
     * contrast is 0.85.
     */
    private int colorFor(double min, double max, double value, int baseColor)
    {
        double percent;

        // When every server in a level has the same score the range is zero, so full contrast is
        // used instead of dividing by zero.
        if (max == min)
        {
            percent = 100d;
        }
        else
        {
            percent  = (100 - brightnessFloor) + (brightnessFloor * ((value - min) / (max - min)));
        }

        double contrast = (percent / 100d);
        
        baseColor = shadeColor(baseColor, contrast);
        
        return Color.rgb (
                (int)(contrast * Color.red(baseColor)), 
                (int)(contrast * Color.green(baseColor)), 
                (int)(contrast * Color.blue(baseColor)));        
    }
    
    /**
     * Returns the shorter remaining side, which the next row runs along, and records the matching
     * orientation in horizontal; a square counts as horizontal.
     */
    private double shorterSide()
    {
        double side;
        if (height > width)
        {
            horizontal = false;
            side=width;
        }
        else
        {
            horizontal = true;
            side=height;
        }
        
        return side;
    }
    
    /**
     * Places the row as a strip rowThickness thick at the cursor. When horizontal, items stack
     * down y, each area/thickness long, and the remaining width shrinks. Otherwise they run along
     * x and the height shrinks. rowThickness is reset to 0 for the next row.
     */
    private void layoutRow(ArrayList<HeatmapLayoutItem> row) {
        // position the items

        double itemSize = 0d;
        double itemX, itemY;

        // remember where the row starts
        itemX = cursorX;
        itemY = cursorY;

        // draw each item
        for (HeatmapLayoutItem item : row)
        {
            // A zero-thickness row gets empty bounds at the cursor so no item takes an infinite
            // length from area/0.
            if(rowThickness == 0)
            {
                itemSize = 0;
                item.SetBounds(cursorX, cursorY, cursorX, cursorY);
            }
            else if (horizontal)
            {
                itemSize = (item.getArea() / rowThickness);
                item.SetBounds(cursorX, cursorY, cursorX + rowThickness, cursorY + itemSize);
                // advance y position
            }
            else
            {
                itemSize = (item.getArea() / rowThickness);
                item.SetBounds(cursorX, cursorY, cursorX + itemSize, cursorY + rowThickness);
                // advance x position

            }
            
            layoutItems.add(item);

            if (horizontal)
            {
                cursorY += itemSize;
            }
            else
            {
                cursorX += itemSize;
            }
        }

        // Moves the cursor past the finished strip and shrinks the side it used, so the next
        // shorterSide call sees only the empty remainder.
        if (horizontal)
        {
            cursorX += rowThickness;
            cursorY = itemY;
            width -= rowThickness;
        }
        else
        {
            cursorX = itemX;
            cursorY += rowThickness;
            height -= rowThickness;
        }
        rowThickness = 0d;
    }

    /**
     * Multiplies only the HSV saturation by factor, keeping hue and value; a factor of 1 leaves
     * the color as it was, up to float rounding.
     */
    public static int shadeColor(int color, double factor) 
    {
        float [] hsv=new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        hsv[1] *= (float) factor;
        return Color.HSVToColor(hsv);
    }    
    
    /**
     * Orders items by descending percentage so that squarify places the large items before the
     * small ones.
     */
    private class PercentageComparator implements Comparator<HeatmapLayoutItem>
    {
        @Override
        public int compare(HeatmapLayoutItem o1, HeatmapLayoutItem o2) {
            if( o1.getPercentage() > o2.getPercentage() )
            {
                return -1;
            }
            else if( o1.getPercentage() == o2.getPercentage() )
            {
                return 0;
            }
            return 1;
        }
    }


    /**
     * Builds one item for each server whose monitoring is enabled and whose type is known, in two
     * passes. The first pass sums scores and, when no account is logged in, records each severity
     * level's score range for colorFor; the second sets percentage, area and color. Scores 1 and 3
     * on a 20 by 20 area give 25 and 75 percent, so the areas are 100 and 300. The list is
     * returned sorted by descending percentage.
     */
    private ArrayList<HeatmapLayoutItem> buildItems() 
    {
        double layoutArea = (width * height);
        
        ArrayList<HeatmapLayoutItem> layoutItems = new ArrayList<HeatmapLayoutItem>();
        int serverColor;

        double totalScore = 0d;


        // setup color variables
        double level2Min = 1000000;
        double level2Max = .01;
        double level3Min = 1000000;
        double level3Max = .01;
        double level4Min = 1000000;
        double level4Max = .01;
        double level5Min = 1000000;
        double level5Max = .01;

        for (Server server : servers) 
        {
            if( server.monitoringEnabled )
            {
	            if (server.isUnknownType())
	            {
	                continue;
	            }
	            
	            totalScore += server.score;
	
	            if (!AccountModel.getInstance().isLoggedIn())
	            {
	                // only severity levels 2 to 5 are tracked
	                switch (server.getHighestSeverityLevel(false))
	                {
	                    case 2:
	                        if (server.score > level2Max)
	                        {
	                            level2Max = server.score;
	                        }
	                        if (server.score < level2Min)
	                        {
	                            level2Min = server.score;
	                        }
	                        break;
	                    case 3:                        
	                        if (server.score > level3Max)
	                        {
	                            level3Max = server.score;
	                        }
	                        if (server.score < level3Min)
	                        {
	                            level3Min = server.score;
	                        }
	                        break;
	                    case 4:
	                        if (server.score > level4Max)
	                        {
	                            level4Max = server.score;
	                        }
	                        if (server.score < level4Min)
	                        {
	                            level4Min = server.score;
	                        }
	                        break;
	                    case 5:
	                        if (server.score > level5Max)
	                        {
	                            level5Max = server.score;
	                        }
	                        if (server.score < level5Min)
	                        {
	                            level5Min = server.score;
	                        }
	                        break;
	                    default:
	                        break;
	                }
	            }
            }
        }

        // Without a positive total there are no shares to compute, so no items are built and the
        // result is empty.
        if( totalScore > 0 )
        {
	        for (Server server : servers) 
	        {
	            if( server.monitoringEnabled )
	            {
		            if (server.isUnknownType())
		            {
		                continue;
		            }
		            
		            serverColor = ThemeResources.getSuccessColor();
		            HeatmapLayoutItem layoutItem = new HeatmapLayoutItem();
		            layoutItem.setPercentage( (server.score / totalScore) * 100 );
		            layoutItem.setArea( (layoutArea / 100d) * layoutItem.getPercentage() );
		            layoutItem.setDisplayName( server.displayName);
		            layoutItem.setServerType( server.getConnectionTypeString() );
		            layoutItem.setConnectionId( server.getId() );
		            layoutItem.setServer(server);
		            
		            // Logged out, levels 2 to 5 get their theme color shaded within the level's
		            // range and other levels keep the success color; logged in, the server's own
		            // color string is parsed when present.
		            if (!AccountModel.getInstance().isLoggedIn())
		            {
		                // only severity levels 2 to 5 get a severity color
		                switch (server.getHighestSeverityLevel(false))
		                {
		                    case 2:
		                        serverColor = colorFor(level2Min, level2Max, server.score, ThemeResources.getAccentColor());
		                        break;
		                    case 3:                        
		                        serverColor = colorFor(level3Min, level3Max, server.score, ThemeResources.getWarningColor());
		                        break;
		                    case 4:
		                        serverColor = colorFor(level4Min, level4Max, server.score, ThemeResources.getHighlightColor());
		                        break;
		                    case 5:
		                        serverColor = colorFor(level5Min, level5Max, server.score, ThemeResources.getAlertColor());
		                        break;
		                    default:
		                        break;
		                }
		            }
		            else
		            {
		                if( server != null && server.color != null )
		                {
		                    serverColor = Color.parseColor(server.color);
		                }
		            }
		            
		            layoutItem.setColor(serverColor);
		    
		            layoutItems.add(layoutItem);
	            }
	        }
        }

        // sort
        Collections.sort( layoutItems, new PercentageComparator() );
        
        return layoutItems;
    }

    /**
     * Builds rows recursively: the first remaining child joins the row when the row is empty, or
     * when adding it lowers the worst ratio and keeps it at least 1. Otherwise the row is placed
     * and a new one starts along the new shorter side. Children are removed from the front, so the
     * list is consumed. It must be non-empty on entry, because an empty row always takes
     * children.get(0). Each call adds one item or starts a new row, so recursion depth grows with
     * the item count.
     */
    private void squarify( ArrayList<HeatmapLayoutItem> children, ArrayList<HeatmapLayoutItem> row, double w )
    {
        double currentWorst = this.worstRatio(row, w, null );
        double newWorst = currentWorst;

        if( children.size() > 0 )
        {
            newWorst = this.worstRatio(row, w, children.get(0) );
        }

        // if the non-added item will improve the result...
        if( currentWorst == 0 || ((newWorst < currentWorst) && newWorst >= 1) )
        {
            // add that item
            row.add(children.get(0) );
            children.remove(0);
            // layoutRow reads rowThickness, so update it after every addition.
            this.rowThickness = this.computeRowThickness(row, w );
            
            if( children.size() > 0 )
            {
                //recurse
                squarify(children, row, w);
                return;
            }
            else
            {
                //terminal case
                layoutRow(row);
                return;
            }
        }
        else
        {
            // create a new row and call squrify
            layoutRow(row);
            // The placed row shrank the area, so the next row runs along the new shorter side,
            // which may flip horizontal.
            w = this.shorterSide();
            row = new ArrayList<HeatmapLayoutItem>();
            squarify(children, row, w);
            return;
        }
    }


    /**
     * Runs buildItems and, if it yields items, squarifies them starting along the shorter side.
     * layoutRow appends to the layoutItems field and shrinks width and height, so each call
     * continues from the state the previous call left.
     */
    public ArrayList<HeatmapLayoutItem> computeLayout() {
        
        
        ArrayList<HeatmapLayoutItem> items = buildItems();

        // did we end up with any?  If not, skip everything
        if( !items.isEmpty() )
        {
            double w;
            ArrayList<HeatmapLayoutItem> row = new ArrayList<HeatmapLayoutItem>();
            
            // figure out which we are laying out along
            w = this.shorterSide();

            // call squarify
            squarify(items, row, w);
        }
        
        // Empty when no server qualifies or the total score is not positive.
        return layoutItems;
    }
}
