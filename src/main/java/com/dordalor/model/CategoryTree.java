/*
 * Keeps a two-level category tree built from CategoryTreeJson children and answers index-based
 * count and lookup queries on it. setLevel_1 stores the top-level tags under key 0 of mapLevel_1.
 * setLevel_2 stores each parent's sub-tags, each with its children list, in mapLevel_2 under the
 * parentId given. Both maps keep insertion order, which the position-based lookups in
 * getLevel_2_isEmpty and getLevel_2_TagId depend on. setLevel_1 must run before any level-1
 * getter, since those read key 0 without a null check.
 */
package com.dordalor.model;

import com.dordalor.gson.CategoryTreeJson;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CategoryTree {
    private LinkedHashMap<Integer,ArrayList<clsBookTag>> mapLevel_1 = new LinkedHashMap<>();
    private LinkedHashMap<Integer,ArrayList<clsBookTag>> mapLevel_2 = new LinkedHashMap<>();

    /**
     * Copies only id and name, so any children of the level-1 entries are dropped; a later call
     * replaces the stored list, and the caller gets back the same list object that is stored.
     */
    public ArrayList<clsBookTag> setLevel_1(ArrayList<CategoryTreeJson.clsChildren> data) {
        ArrayList<clsBookTag> items = new ArrayList<>();
        for(int i=0;i<data.size();i++){
            clsBookTag clsBT = new clsBookTag();
            clsBT.bookTagId = data.get(i).getTagId();
            clsBT.bookTag = data.get(i).getTagName();
            items.add(clsBT);

        }
        mapLevel_1.put(0,items);
        return items;
    }


    /**
     * Unlike level 1, each tag keeps its children, which getLevel_3_Count and getLevel_3_Tag read;
     * repeating a parentId replaces its list but keeps its original place in the key order.
     */
    public void setLevel_2(int parentId,ArrayList<CategoryTreeJson.clsChildren> data) {
        ArrayList<clsBookTag> items = new ArrayList<>();
        for(int i=0;i<data.size();i++){
            clsBookTag clsBT = new clsBookTag();
            clsBT.bookTagId = data.get(i).getTagId();
            clsBT.bookTag = data.get(i).getTagName();
            clsBT.childs.addAll(data.get(i).getChilds());
            items.add(clsBT);
        }
        mapLevel_2.put(parentId,items);

    }
    public  int  getLevel_1_Count(){
        return mapLevel_1.get(0).size();
    }
    public boolean  getLevel_2_isEmpty(int position){
        boolean bReturn = true;
        try {
            ArrayList<clsBookTag> items;
            // Builds a key array on every call; a position past the last key throws, and the empty
            // catch then leaves the result as true.
            int ikey = (int)mapLevel_2.keySet().toArray()[position];
            items = mapLevel_2.get(ikey);
            bReturn = (!(items != null && items.size() > 0));
        }catch (Exception e){

        }
        return bReturn;
    }
    public  int getLevel_2_Count_ById(int lvl1_id ){
        ArrayList<clsBookTag> items = mapLevel_2.get(lvl1_id);
        if(items!=null) {
            return items.size();
        }
        return 0;
    }
    public  int getLevel_3_Count(int lvl2_id,int lvl3_position) {
        ArrayList<clsBookTag> items = mapLevel_2.get(lvl2_id);
        // An unknown parent id or a position beyond its list both give 0 rather than throwing.
        if(items!=null && lvl3_position<items.size() ) {
            return items.get(lvl3_position).childs.size();
        }
        return 0;
    }
    public  int getLevel_1_Tag_id(int position){
        int ibooktagId = 0;
        ArrayList<clsBookTag> items = mapLevel_1.get(0);
        if(position<items.size()){
            ibooktagId = items.get(position).bookTagId;
        }
        return ibooktagId;
    }
    public  String getLevel_1(int position){
        String strbookTag ="";
        ArrayList<clsBookTag> items = mapLevel_1.get(0);
        if(position<items.size()){
            strbookTag = items.get(position).bookTag;
        }
        return strbookTag;
    }
    public  int getLevel_2_TagId(int position,int parentId){
        // the key stored at this position is the parent tag id
        return (int)mapLevel_2.keySet().toArray()[position];
    }

    /**
     * The first argument is used as the map key, not as a position in key order; a position past
     * the end yields a blank tag with id 0 and a null name.
     */
    public  clsBookTag getLevel_2(int lv1_position,int position){
        ArrayList<clsBookTag> items = mapLevel_2.get(lv1_position);
        if(position<items.size() ){
            return items.get(position);
        }else {
            return new clsBookTag();
        }

    }
    /**
     * Chains three lookups with no bounds or null checks, so any miss throws.
     */
    public  CategoryTreeJson.clsChildren getLevel_3_Tag(int lv2_position,int lv1_position,int position){
        return mapLevel_2.get(lv2_position).get(lv1_position).childs.get(position);

    }

    public class clsBookTag {
        public int bookTagId;
        public String bookTag;
        public ArrayList<CategoryTreeJson.clsChildren> childs = new ArrayList<>();
    }

}
