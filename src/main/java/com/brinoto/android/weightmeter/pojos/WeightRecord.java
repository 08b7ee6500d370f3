/*
 * Holds one weighing entry (weight, height, body fat, a stored timestamp string, an int time, an
 * optional note, photo records and custom item values) and offers parsing, formatting, comparison
 * and id remapping over it. Both formatDate and getParsedDate read the date string as yyyy-MM-dd
 * HH:mm:ss.SSS in GMT. Instances are serializable with id and userId transient, and readObject
 * repairs a missing custom value list after the default read. The lists are raw and are cast to
 * PhotoRecord and CustomItemValue on every read, so they must hold only those types.
 */
package com.brinoto.android.weightmeter.pojos;

import com.brinoto.android.weightmeter.parcel.CustomItemValueParcel;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WeightRecord implements Serializable {
    
    private static final long serialVersionUID = -9176073460563134919L;
    
    /**
     * Transient, so these come back as 0 after deserialization rather than the -1 set by the
     * no-argument constructor.
     */
    private transient long id;
    private transient long userId;
    private double weight;
    private double height;
    private double bodyfat;
    private String date;
    private int time;
    private String note;
    private List photoList;
    private List customItemValueList;
    
    /**
     * Absent measurements use -1, which hasHeight treats as missing, and both lists start empty so
     * the size() calls in this class find a list.
     */
    public WeightRecord() {
        this.id = -1L;
        this.userId = -1L;
        this.weight = -1.0D;
        this.height = -1.0D;
        this.bodyfat = -1.0D;
        this.date = "";
        this.time = 0;
        this.note = null;
        this.photoList = new ArrayList();
        this.customItemValueList = new ArrayList();
    }

    public WeightRecord(long id, long userId, double weight, double height, double bodyfat,
            String date, int time, String note) {
        this.id = id;
        this.userId = userId;
        this.weight = weight;
        this.height = height;
        this.bodyfat = bodyfat;
        this.date = date;
        this.time = time;
        this.note = note;
        this.photoList = new ArrayList();
        this.customItemValueList = new ArrayList();
    }
    
    public WeightRecord(long id, long userId, double weight, double height, double bodyfat,
            String date, int time, String note, List photoList) {
        this.id = id;
        this.userId = userId;
        this.weight = weight;
        this.height = height;
        this.bodyfat = bodyfat;
        this.date = date;
        this.time = time;
        this.note = note;
        // The given list is stored by reference, so later changes the caller makes to it show up
        // in this record.
        this.photoList = photoList;
        this.customItemValueList = new ArrayList();
    }
    
    public WeightRecord(long id, long userId, double weight, double height, double bodyfat,
            String date, int time, String note, List photoList, List customItemValueList) {
        this.id = id;
        this.userId = userId;
        this.weight = weight;
        this.height = height;
        this.bodyfat = bodyfat;
        this.date = date;
        this.time = time;
        this.note = note;
        this.photoList = photoList;
        this.customItemValueList = customItemValueList;
    }
    
    /**
     * Same as the eight-argument constructor, but with the custom value list passed first and an
     * empty photo list.
     */
    public WeightRecord(List customItemValueList, long id, long userId, double weight,
            double height, double bodyfat, String date, int time, String note) {
        this.id = id;
        this.userId = userId;
        this.weight = weight;
        this.height = height;
        this.bodyfat = bodyfat;
        this.date = date;
        this.time = time;
        this.note = note;
        this.photoList = new ArrayList();
        this.customItemValueList = customItemValueList;
    }
        
    /**
     * After the default read, a stream that holds no value for customItemValueList leaves it null,
     * so it is replaced with an empty list, which the size() calls elsewhere need.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (customItemValueList == null) {
            customItemValueList = new ArrayList();
        }
    }
    
    public long getId() {
        return id;
    }
    
    /**
     * parseFormat is the output pattern: the stored date is always parsed with the fixed GMT
     * pattern, then rendered in timeZoneToFormat with the given locale, and an unparsable date
     * gives an empty string.
     */
    public String formatDate(String parseFormat, TimeZone timeZoneToFormat, Locale locale) {
        String date = "";
        SimpleDateFormat parseSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        parseSdf.setTimeZone(TimeZone.getTimeZone("GMT")); // parsing to date is always in GMT (UTC).

        SimpleDateFormat formatSdf = null;
        try {
            Date parsedDate = parseSdf.parse(getDate());
            formatSdf = new SimpleDateFormat(parseFormat, locale);
            formatSdf.setTimeZone(timeZoneToFormat);
            date = formatSdf.format(parsedDate);
        } catch (ParseException e) {
            // an unparsable stored date yields an empty string
        }
        return date;
    }
    
    /**
     * Treats each custom item id from 0 to itemCount-1 as an index into idArr and replaces it with
     * the id stored there; for example, id 2 with idArr {10, 11, 12} becomes 12. Ids outside that
     * range stay as they are, idArr needs at least itemCount entries, and a second call would
     * remap any new ids that fall in range again.
     */
    public void applyItemValues(long[] idArr, int itemCount) {
        int valueListSize = customItemValueList.size();
        for (int i = 0; i < valueListSize; i++) {
            long oriCustomItemId = ((CustomItemValue)customItemValueList.get(i)).getCustomItemId();
            if (oriCustomItemId >= 0 && oriCustomItemId < itemCount) {
                ((CustomItemValue)customItemValueList.get(i)).setCustomItemId(
                        idArr[(int)oriCustomItemId]);
            }
        }
    }
    
    /**
     * Equal when weight, height, body fat, time, date and note all match, both photo lists hold
     * the same URIs, and both custom value lists pass CustomItemValue.isSameAs; pairs are compared
     * by position, so order matters, and id and userId are ignored.
     */
    public boolean isSameAs(WeightRecord other) {
        boolean same = false;
        
        if (other == null) {
            same = false;
        } else if (other == this) {
            same = true;
        } else {
            if (other.getWeight() == getWeight()
                    && other.getHeight() == getHeight()
                    && other.getBodyfat() == getBodyfat()
                    && other.getTime() == getTime()
                    && WeightMeterUtils.equalsNullSafe(other.getDate(), getDate())
                    && WeightMeterUtils.equalsNullSafe(other.getNote(), getNote())
                    ) {
                List list1 = getPhotoList();
                List list2 = other.getPhotoList();
                int photoListSize = list1.size();
                // Different photo counts leave same false and skip the custom value check.
                if (photoListSize == list2.size()) {
                    same = true;
                    for (int i = 0; i < photoListSize; i++) {
                        if (!WeightMeterUtils.equalsNullSafe(
                                ((PhotoRecord)list2.get(i)).getPhotoUri(), ((PhotoRecord)list1.get(i)).getPhotoUri())) {
                            same = false;
                            break;
                        }
                    }
                    
                    if (same) {
                        List valueList1 = getCustomItemValueList();
                        List valueList2 = other.getCustomItemValueList();
                        int customAttributeListSize = valueList1.size();
                        if (customAttributeListSize == valueList2.size()) {
                            same = true;
                            for (int i = 0; i < customAttributeListSize; i++) {
                                if (!((CustomItemValue)valueList2.get(i)).isSameAs(((CustomItemValue)valueList1.get(i)))) {
                                    same = false;
                                    break;
                                }
                            }
                        } else {
                            same = false;
                        }
                    }
                }
            }
        }
        return same;
    }
    
    public long getUserId() {
        return userId;
    }

    public double getWeight() {
        return weight;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Zero or negative height, including the -1 default, counts as no height.
     */
    public boolean hasHeight() {
        if (height <= 0) {
            return false;
        }
        return true;
    }

    public double getBodyfat() {
        return bodyfat;
    }
    
    public String getDate() {
        return date;
    }
    
    /**
     * Parses the full timestamp in GMT and falls back to the current time when it cannot be
     * parsed.
     */
    public Date getParsedDate() {
        Date date = null;
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        parseFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            date = parseFormat.parse(this.date);
        } catch (ParseException e) {
            date = new Date();
        }
        return date;
    }
    
    public int getTime() {
        return time;
    }
    
    public String getNote() {
        return note;
    }
    
    public boolean hasNote() {
        return (note != null);
    }
    
    public List getPhotoList() {
        return photoList;
    }
    
    public List getCustomItemValueList() {
        return customItemValueList;
    }
    
    /**
     * Keys each value by its custom item id and wraps it in a new CustomItemValueParcel; when two
     * values share an id, the later one in the list replaces the earlier.
     */
    public Map getCustomItemValueMap() {
        Map map = new HashMap<Long, CustomItemValueParcel>();
        int itemValueListSize = customItemValueList.size();
        for (int i = 0; i < itemValueListSize; i++) {
            map.put(((CustomItemValue)customItemValueList.get(i)).getCustomItemId(),
                    new CustomItemValueParcel((CustomItemValue)customItemValueList.get(i)));
        }
        return map;
    }
    
    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("weight->");
        strBuf.append("id=");
        strBuf.append(id);
        strBuf.append(";userId=");
        strBuf.append(userId);
        strBuf.append(";weight=");
        strBuf.append(weight);
        strBuf.append(";height=");
        strBuf.append(height);
        strBuf.append(";bodyfat=");
        strBuf.append(bodyfat);
        strBuf.append(";date=");
        strBuf.append(date);
        strBuf.append(";time=");
        strBuf.append(time);
        strBuf.append(";note=");
        strBuf.append(note);
        // Photo and custom value entries get ";" only between items, so an empty list leaves just
        // the section label.
        strBuf.append(";photos->");
        int photoListSize = photoList.size();
        for (int i = 0; i < photoListSize; i++) {
            strBuf.append(((PhotoRecord)photoList.get(i)).toString());
            if (i < photoListSize - 1) {
                strBuf.append(";");
            }
        }
        strBuf.append(";custom item values->");
        int valueListSize = customItemValueList.size();
        for (int i = 0; i < valueListSize; i++) {
            strBuf.append(((CustomItemValue)customItemValueList.get(i)).toString());
            if (i < valueListSize - 1) {
                strBuf.append(";");
            }
        }
        return strBuf.toString();
    }
}
