/*
 * Reads app entries from an XML asset and keeps those that pass the package and type filters. It
 * tracks up to six positions into that list whose icons are decoded as bitmaps. The constructor
 * parses the asset into apps. pickRandom or setIndex then set currentIndex and, through
 * advanceIndices, the positions after it. load frees the old icons and decodes new ones for the
 * positions in use. Positions wrap modulo the list size, and apps is null if reading or parsing
 * failed.
 */
package com.garnobex.rotatepingpong.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnobex.rotatepingpong.GameEngine;
import com.garnobex.rotatepingpong.GameSetup;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoreGamesCatalog
{
    public static final String[] PREFIXES = new String[]
    {
        "med_","large_"
    };

    /**
     * One app from the index. Every string starts as "", so entries missing attributes still pass
     * through the filter and title helpers.
     */
    public class AppEntry
    {
        public String appId;
        public String name;
        public String url;
        public String type;
        public String imageName;
        public int version;
        public String text;
        public String titleLine1;
        public String titleLine2;
        public String camelName;

        public AppEntry()
        {

            this.appId = "";
            this.name = "";
            this.url = "";
            this.type = "";
            this.imageName = "";
            this.version = 0;
            this.text = "";
            this.titleLine1 = "";
            this.titleLine2 = "";
            this.camelName = "";

        }

        /**
         * Example: "WORLD OF pong" becomes "World of Pong". An empty word, from an empty name or a
         * double space, is kept as it is.
         */
        public void toCamelCase()
        {
            // These words stay lower case, matched after lowering, so "OF" also stays "of".
            String[] smallTokens = {"and", "or", "for", "of"};
            String[] words = this.name.split(" ");
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < words.length; i++)
            {
                if(i > 0)
                    sb.append(" ");
                // Lowering the whole word first means only its first letter ends up upper case.
                words[i] = words[i].toLowerCase();

                boolean isOtherWord = false;
                for(int ii = 0; ii < smallTokens.length; ii++)
                {
                    // if it is not a special word, use camelcase
                    if(words[i].equals(smallTokens[ii]) == true)
                    {
                        isOtherWord = true;
                        break;
                    }
                }
                if(isOtherWord == false && words[i].length() > 0)
                {
                    String c = words[i].charAt(0) + "";
                    sb.append(c.toUpperCase() + words[i].substring(1));
                }
                else
                {
                    sb.append(words[i]);
                }
            }
            this.camelName = sb.toString();
        }

        /**
         * Splits name across two lines using the outer maxTitleLength. Example with limit 11 and
         * "Super Rotate Pong Deluxe": 5+6 is not < 11, but 6+4 is. The result is "Super" / "Rotate
         * Pong". Words after the third are dropped, and the joining space is not counted, so a
         * line can run one over the limit.
         */
        public void splitTitle()
        {
            if(this.name.length() <= maxTitleLength)
            {
                this.titleLine1 = this.name;
                this.titleLine2 = "";
            }
            else
            {
                //if space, break to stuff
                String[] chunks = this.name.split(" ");
                if(chunks.length == 1) // whole title is single word
                {
                    this.titleLine1 = this.name;
                    this.titleLine2 = "";
                }
                else if(chunks.length == 2)
                {
                    // Two words always go one per line, whatever their length.
                    this.titleLine1 = chunks[0];
                    this.titleLine2 = chunks[1];
                }
                else if(chunks.length >= 3)
                {
                    if(chunks[0].length() + chunks[1].length() < maxTitleLength)
                    {
                        this.titleLine1 = chunks[0] + " " + chunks[1];
                        this.titleLine2 = chunks[2];
                    }
                    else if(chunks[1].length() + chunks[2].length() < maxTitleLength)
                    {
                        this.titleLine1 = chunks[0];
                        this.titleLine2 = chunks[1] + " " + chunks[2];
                    }
                    else
                    {
                        this.titleLine1 = chunks[0];
                        this.titleLine2 = chunks[1];
                    }
                }
            }
        }
    }

    /**
     * Consecutive positions into apps, one per shown slot. currentIndex and nextIndex are always
     * used, the rest only up to visibleCount.
     */
    public int currentIndex;
    public int nextIndex;
    public int thirdIndex;
    public int fourthIndex;
    public int fifthIndex;
    public int sixthIndex;

    /**
     * advanceIndices and loadBitmaps act on 3 to 6 and ignore larger counts.
     */
    public int visibleCount;
    public int maxTitleLength;
    /**
     * Selects a PREFIXES entry for icon bitmaps, so it must be 0 or 1.
     */
    public int styleIndex;
    /**
     * Selects a PREFIXES entry for MoreGamesPanel's tile images.
     */
    public int categoryIndex;
    public String ownPackage;
    public String typeFilter;


    /**
     * Set true by MoreGamesPanel.darken.
     */
    public boolean loaded;

    /**
     * Holds the entries that passed addFiltered, in file order.
     */
    public class AppList
    {
        private ArrayList<AppEntry> entries; // (all apps)

        public AppList()
        {
            this.entries = new ArrayList<AppEntry>();
        }

        public int size()
        {
            return this.entries.size();
        }

        public AppEntry get(int index)
        {
            return this.entries.get(index);
        }

        /**
         * Drops the entry whose appId equals ownPackage. It keeps a matching type, or any type
         * when typeFilter is "any", and fills camelName and both title lines before storing.
         */
        public void addFiltered(AppEntry entry)
        {
            if(entry.appId.equals(MoreGamesCatalog.this.ownPackage) == false)
            {
                if(entry.type.equals(MoreGamesCatalog.this.typeFilter) || MoreGamesCatalog.this.typeFilter.equals("any"))
                {
                    entry.toCamelCase();
                    entry.splitTitle();
                    this.entries.add(entry);
                }
            }
        }
    }


    /**
     * ownPackage and typeFilter must be set before loadIndex, because addFiltered reads them while
     * parsing. The fifth argument becomes maxTitleLength.
     */
    public MoreGamesCatalog(Context context, String ownPackage__, String typeFilter_, int styleIndex__, int categoryIndex_, int maxatcnt_, int visibleCount_)
    {
        this.visibleCount = visibleCount_;
        this.maxTitleLength = maxatcnt_;
        this.styleIndex = styleIndex__;
        this.categoryIndex = categoryIndex_;
        this.ownPackage = ownPackage__;
        this.typeFilter = typeFilter_;
        this.loaded = false;

        this.currentIndex = 0;
        this.nextIndex = 1;
        this.thirdIndex = 2;
        this.fourthIndex = 3;
        this.fifthIndex = 4;
        this.sixthIndex = 5;

        this.apps = this.loadIndex(context);

    }

    /**
     * Each position is the one after the previous, wrapping. Example with 5 apps, start 3 and
     * visibleCount 4: next 4, third 0, fourth 1. Positions beyond visibleCount keep their old
     * values.
     */
    private void advanceIndices(int start)
    {
        this.nextIndex = nextIndex(start);
        if(this.visibleCount >= 3)
            this.thirdIndex = nextIndex(this.nextIndex);
        if(this.visibleCount >= 4)
            this.fourthIndex = nextIndex(this.thirdIndex);
        if(this.visibleCount >= 5)
            this.fifthIndex = nextIndex(this.fourthIndex);
        if(this.visibleCount == 6)
            this.sixthIndex = nextIndex(this.fifthIndex);
    }

    /**
     * An empty list makes this modulo throw ArithmeticException.
     */
    private int nextIndex(int index)
    {
        return (index + 1) % this.apps.size();
    }


    public AppList apps;

    /**
     * Each <app> start tag begins a fresh entry from its attributes, ignoring unknown names. The
     * matching end tag hands that entry to addFiltered. Any parse error, or a non-numeric version
     * that makes parseInt throw, discards every entry and returns null. A failure to create the
     * parser or open the asset also returns null.
     */
    private AppList loadIndex(Context context)
    {
        AppList entries_ = new AppList();

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            InputStream stream = context.getAssets().open("moregames/index.txt");

            xpp.setInput(stream, "UTF-8");

            int eventType = xpp.getEventType();
            AppEntry entry = null;

            try
            {
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    eventType = xpp.next();
                    if (eventType == XmlPullParser.START_DOCUMENT)
                    {
                        // Start of document
                    }
                    else if (eventType == XmlPullParser.END_DOCUMENT)
                    {
                        // End of document
                    }
                    else if (eventType == XmlPullParser.START_TAG)
                    {
                        // Start of a tag
                        if (xpp.getName().equals("app"))
                        {
                            entry = new AppEntry();
                            // apps
                            for (int i = 0; i < xpp.getAttributeCount(); i++)
                            {
                                String attName = xpp.getAttributeName(i);
                                String attValue = xpp.getAttributeValue(i);
                                if(attName.equals("id"))
                                    entry.appId = attValue;
                                if(attName.equals("name"))
                                    entry.name = attValue;
                                if(attName.equals("image"))
                                    entry.imageName = attValue;
                                if(attName.equals("type"))
                                    entry.type = attValue;
                                if(attName.equals("url"))
                                    entry.url = attValue;
                                if(attName.equals("text"))
                                    entry.text = attValue;
                                if(attName.equals("version"))
                                    entry.version = Integer.parseInt(attValue);
                            }
                        }
                    }
                    else if (eventType == XmlPullParser.END_TAG)
                    {
                        // End of a tag
                        if (xpp.getName().equals("app"))
                            entries_.addFiltered(entry);
                    }

                }
                stream.close();
            }
            catch(Exception e)
            {
                stream.close();
                entries_ = null;
            }
        }
        catch (Exception e)
        {
            entries_ = null;
        }
        return entries_;
    }




    /**
     * Frees the old icons first, then decodes each shown position from "moregames/" + prefix +
     * imageName. Example: styleIndex 1 and "x.png" give "moregames/large_x.png". Each icon whose
     * open or decode fails is left null, without stopping the others.
     */
    private void loadBitmaps(Context context, GameSetup state, GameEngine engine)
    {
        this.recycleBitmaps();

        state.scaleDensity(engine.densityScale);

        // bitmaps are the app icons
        if(this.apps != null)
        {
            try
            {
                InputStream stream = context.getAssets().open("moregames/" + PREFIXES[this.styleIndex] + apps.get(this.currentIndex).imageName);
                iconCurrent = BitmapFactory.decodeStream(stream, null, state.cappedOptions);
                stream.close();
            }
            catch(Exception e){}
            try
            {
                InputStream stream = context.getAssets().open("moregames/" + PREFIXES[this.styleIndex] + apps.get(this.nextIndex).imageName);
                iconNext = BitmapFactory.decodeStream(stream, null, state.cappedOptions);
                stream.close();
            }
            catch(Exception e){}

            // Icons past the second are decoded only when visibleCount covers them.
            if(this.visibleCount >= 3)
            {
                try
                {
                    InputStream stream = context.getAssets().open("moregames/" + PREFIXES[this.styleIndex] + apps.get(this.thirdIndex).imageName);
                    iconThird = BitmapFactory.decodeStream(stream, null, state.cappedOptions);
                    stream.close();
                }
                catch(Exception e){}
            }
            if(this.visibleCount >= 4)
            {
                try
                {
                    InputStream stream = context.getAssets().open("moregames/" + PREFIXES[this.styleIndex] + apps.get(this.fourthIndex).imageName);
                    iconFourth = BitmapFactory.decodeStream(stream, null, state.cappedOptions);
                    stream.close();
                }
                catch(Exception e){}
            }

            if(this.visibleCount >= 5)
            {
                try
                {
                    InputStream stream = context.getAssets().open("moregames/" + PREFIXES[this.styleIndex] + apps.get(this.fifthIndex).imageName);
                    iconFifth = BitmapFactory.decodeStream(stream, null, state.cappedOptions);
                    stream.close();
                }
                catch(Exception e){}
            }

            if(this.visibleCount == 6)
            {
                try
                {
                    InputStream stream = context.getAssets().open("moregames/" + PREFIXES[this.styleIndex] + apps.get(this.sixthIndex).imageName);
                    iconSixth = BitmapFactory.decodeStream(stream, null, state.cappedOptions);
                    stream.close();
                }
                catch(Exception e){}
            }
        }

    }

    /**
     * Nulling after recycling makes a second call, such as loadBitmaps right after this, a no-op.
     */
    public void recycleBitmaps()
    {
        if(iconCurrent != null)
            iconCurrent.recycle();
        if(iconNext != null)
            iconNext.recycle();
        if(iconThird != null)
            iconThird.recycle();
        if(iconFourth != null)
            iconFourth.recycle();
        if(iconFifth != null)
            iconFifth.recycle();
        if(iconSixth != null)
            iconSixth.recycle();
        iconCurrent = iconNext = iconThird = iconFourth = iconFifth = iconSixth = null;
    }

    public Bitmap iconCurrent;
    public Bitmap iconNext;
    public Bitmap iconThird;
    public Bitmap iconFourth;
    public Bitmap iconFifth;
    public Bitmap iconSixth;

    public void pickRandom(Context context)
    {
        // Picks currentIndex from the last visibleCount entries. Example: size 10 and visibleCount
        // 4 give 6..9. With fewer apps than visibleCount the pick wraps round to the end.
        this.currentIndex = ( ( (this.apps.size() - 1) - (int)(Math.random() * this.visibleCount) ) % this.apps.size() + this.apps.size() ) % this.apps.size();
        this.advanceIndices(this.currentIndex);
    }

    /**
     * The stored position is one past the given index, wrapping. Example: 5 apps and 4 give 0.
     */
    public void setIndex(Context context, int currentIndex_)
    {
        this.currentIndex = (currentIndex_ + 1) % this.apps.size();
        this.advanceIndices(this.currentIndex);
    }


    public void load(Context context, GameSetup state, GameEngine engine)
    {
        this.loadBitmaps(context, state, engine);
    }
}
