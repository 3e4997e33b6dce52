/*
 * Keeps the client-side data for a trading app: the product group layout for each group type, live
 * quote objects keyed by product code, display names and product attributes, order book, position
 * and fulfilled lists, account and cash results, and per-request flags that raise change events.
 * Group layout comes in as comma-separated text. GroupListNamesListAdd sets a type's group names
 * and clears its subgroup and member maps, so it must run before SubGroupListAdd and
 * GroupMemberAdd for that type. GroupMemberAdd also creates the quote objects that the Update*Info
 * methods later refresh in place. Entry lists are staged by SetEntryList and copied into the live
 * lists by UpdateEntryList. Listeners registered per StoreDataChangeType are called synchronously
 * by notifyDataSetChange.
 */
package cc.quarovo.tdfutures.Model;

import android.content.Context;

import cc.quarovo.tdfutures.Common.ArrayListWithValidCheck;
import cc.quarovo.tdfutures.Common.ICanCheckValid;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Services.FulfilledRequest;
import cc.quarovo.tdfutures.Services.InformationRequest;
import cc.quarovo.tdfutures.Services.OrderBookRequest;
import cc.quarovo.tdfutures.Services.PositionRequest;
import cc.quarovo.tdfutures.Tools.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class for manage data of order list, product list.
 */
public class FutureDataStore {

    /**
     * Holds the text last accepted by SetGroupVersion, only a number from 0 to 9999; LogoutCleanUp
     * sets it back to null.
     */
    private String groupVersion = null;
    /**
     * Maps a code (product or group type name) to its display name; read through NameMapGet,
     * GetGroupName and GetProductName.
     */
    private HashMap<String, String> nameMap = new HashMap<String, String>();
    private HashMap<String, ProductAttribute> productAttrMap = new HashMap<String, ProductAttribute>();
    /**
     * Extra monitors for the order book and position lists, taken inside the store's own
     * synchronized methods so that the list being cleared and refilled is held for that whole
     * block.
     */
    private Object myOrderBookEntryListLock = new Object();
    private Object myPositionEntryListLock = new Object();

    /**
     * Positions match prodDataType values: entry 0 is the market group type name, entry 1 world
     * index and so on, as GetGroupName reads it.
     */
    private List<String> groupTypeNamesList = new ArrayList<String>();

    /**
     * Product code to quote object, filled by GroupMemberAdd and updated in place by
     * UpdateMarketInfo and the position P/L recalculation.
     */
    private HashMap<String, IndexInfo> marketMap = new HashMap<String, IndexInfo>();
    private HashMap<String, WorldIndexInfo> worldIndexMap = new HashMap<String, WorldIndexInfo>();
    private HashMap<String, ForexInfo> forexMap = new HashMap<String, ForexInfo>();
    /**
     * Group names in display order; a group's position here is the glIndex used by the layout
     * getters.
     */
    private List<String> marketNamesList = new ArrayList<String>();
    /**
     * Member codes per group, keyed by group name joined directly to a subgroup name, or to "-"
     * when the type has no subgroups, as GetLayoutItemNameList builds the key.
     */
    private HashMap<String, List<String>> marketMemberList = new HashMap<String, List<String>>();
    /**
     * Group name to its ordered subgroup names; the subgroup position is the gsIndex used by the
     * layout getters.
     */
    private HashMap<String, List<String>> marketSubGroupList = new HashMap<String, List<String>>();
    /**
     * Running number given to each new IndexInfo; only ClearMarketMap resets it,
     * GroupListNamesListAdd does not.
     */
    private int marketListIndex = 0;

    private List<String> worldIndexNamesList = new ArrayList<String>();
    private HashMap<String, List<String>> worldIndexMemberList = new HashMap<String, List<String>>();
    private HashMap<String, List<String>> worldIndexSubGroupList = new HashMap<String, List<String>>();
    private int worldIndexListIndex = 0;

    private List<String> forexNamesList = new ArrayList<String>();
    private HashMap<String, List<String>> forexMemberList = new HashMap<String, List<String>>();
    private HashMap<String, List<String>> forexSubGroupList = new HashMap<String, List<String>>();
    private int forexListIndex = 0;
    private List<String> customNamesList = new ArrayList<String>();
    private HashMap<String, List<String>> customMemberList = new HashMap<String, List<String>>();
    private HashMap<String, List<String>> customSubGroupList = new HashMap<String, List<String>>();
    private int customListIndex = 0;
    /**
     * Alert code to AlertInfo; either filled item by item or replaced as a whole by the map parsed
     * in setMemberToAlertMap(String).
     */
    private HashMap<String, AlertInfo> alertMap = new HashMap<String, AlertInfo>();
    private List<String> alertNamesList = new ArrayList<String>();
    private int alertListIndex = 0;

    /**
     * Live lists read by the getters. Their ArrayListWithValidCheck type is what the casts to
     * ICanCheckValid in GetEntryValid and ClearAllEntryList rely on.
     */
    private List<OrderBookRequest.OrderBookEntry> myOrderBookEntryList = new ArrayListWithValidCheck<OrderBookRequest.OrderBookEntry>();
    private List<FulfilledRequest.FulfilledEntry> myFulfilledEntryList = new ArrayListWithValidCheck<FulfilledRequest.FulfilledEntry>();
    private List<FulfilledRequest.FulfilledEntry> myFulfilledHistoryEntryList = new ArrayListWithValidCheck<FulfilledRequest.FulfilledEntry>();
    private List<PositionRequest.PositionEntry> myPositionEntryList = new ArrayListWithValidCheck<PositionRequest.PositionEntry>();

    /**
     * Staging lists. SetEntryList swaps in the caller's own list object, and UpdateEntryList
     * copies its elements into the matching live list.
     */
    private List<OrderBookRequest.OrderBookEntry> newOrderBookEntryList = new ArrayListWithValidCheck<OrderBookRequest.OrderBookEntry>();
    private List<FulfilledRequest.FulfilledEntry> newFulfilledEntryList = new ArrayListWithValidCheck<FulfilledRequest.FulfilledEntry>();
    private List<FulfilledRequest.FulfilledEntry> newFulfilledHistoryEntryList = new ArrayListWithValidCheck<FulfilledRequest.FulfilledEntry>();
    private List<PositionRequest.PositionEntry> newPositionEntryList = new ArrayListWithValidCheck<PositionRequest.PositionEntry>();

    /**
     * Each element pairs one change type with one listener. The same listener may sit here once
     * per type; adding an identical pair again returns false.
     */
    private Set<DataChangeItem> changeEvtSet = new HashSet<DataChangeItem>();
    private InformationRequest.Information_Result myAccountInfoResult;
    private InformationRequest.InformationCash_Result myCashInfoResult;
    /**
     * One flag per StoreDataRequestType below Total; set by SetDataRequest, cleared by
     * ClearDataRequest, and untouched by LogoutCleanUp.
     */
    private boolean[] dataRequestArr;


    /**
     * Creates the store with no account or cash result and every request flag false; the flag
     * array has six slots, the value of Total.
     */
    public FutureDataStore() {
        ResetAllPortfolioValid();
        dataRequestArr = new boolean[StoreDataRequestType.Total.getValue()];
    }

    /**
     * Maintain list of ChangeListener object that implement OnStoreDataChange interface
     *
     * @param type     type of change event for which caller want to register to
     * @param listener object that implement OnStoreDataChange interface
     * @return true if successfully added
     */
    public synchronized boolean addDataChangeListener(StoreDataChangeType type, TDDataStoreChangeListener listener) {
        // DataChangeItem equality uses the change type and listener identity, so a pair already
        // present is not added twice.
        boolean b = changeEvtSet.add(new DataChangeItem(type, listener));
        return b;
    }

    /**
     * Maintain list of ChangeListener object that implement OnStoreDataChange interface
     *
     * @param type     type of change event for which caller want to unregister from
     * @param listener object that implement OnStoreDataChange interface
     * @return true if successfully removed
     */
    public synchronized boolean removeDataChangeListener(StoreDataChangeType type, TDDataStoreChangeListener listener) {
        // A temporary item equal by type and listener identity finds the registered pair, so
        // callers pass the same listener object they registered.
        boolean b = changeEvtSet.remove(new DataChangeItem(type, listener));
        return b;
    }

    /**
     * Fire OnStoreDataChange event with given change event type for all ChangeListener object that registered to this type change type
     * @param type   type of change event
     */
    public synchronized void notifyDataSetChange(StoreDataChangeType type) {
        // Runs on the caller's thread while holding the store's lock, in HashSet order. A listener
        // that adds or removes a listener from inside its callback changes the set during this
        // loop, and the iterator then throws ConcurrentModificationException.
        for (DataChangeItem item : changeEvtSet)
            if (item.getChangeType() == type && item.getListener() != null)
                item.getListener().OnStoreDataChange(type);
    }

    /**
     * callback listener interface for any data change in orderbook, fulfilled, portfolio cash, portfolio account
     */
    public interface TDDataStoreChangeListener {
        void OnStoreDataChange(StoreDataChangeType type);
    }

    /**
     * Drops the market quote objects, group names, members and subgroups, and restarts quote
     * numbering at zero.
     */
    public void ClearMarketMap() {
        marketMap.clear();
        marketNamesList.clear();
        marketMemberList.clear();
        marketSubGroupList.clear();
        marketListIndex = 0;
    }


    public void ClearWorldIndexMap() {
        worldIndexMap.clear();
        worldIndexNamesList.clear();
        worldIndexMemberList.clear();
        worldIndexSubGroupList.clear();
        worldIndexListIndex = 0;
    }

    public void ClearForexMap() {
        forexMap.clear();
        forexNamesList.clear();
        forexMemberList.clear();
        forexSubGroupList.clear();
        forexListIndex = 0;

    }

    /**
     * Custom groups have no quote map, so only the name, member and subgroup structures and the
     * counter are reset.
     */
    public void ClearCustomMap() {
        customNamesList.clear();
        customMemberList.clear();
        customSubGroupList.clear();
        customListIndex = 0;
    }

    public void ClearAlertMap() {
        alertMap.clear();
        alertNamesList.clear();
        alertListIndex = 0;
    }

    public String GetGroupVersion() {
        return groupVersion;
    }

    /**
     * Accepts text only if it parses as an int from 0 to 9999 and stores the original text, so
     * "007" is kept as "007". "10000", "-1" or "abc" return false and keep the previous version.
     */
    public boolean SetGroupVersion(String versionText) {
        boolean versionUpdated = false;
        try {
            int gv = Integer.parseInt(versionText);
            if (gv >= 0 && gv <= 9999) {
                groupVersion = versionText;
                versionUpdated = true;
            }
        } catch (Exception e) {
        }
        return versionUpdated;
    }

    /**
     * True only when the type has at least one member list; an empty map and the Unknown type both
     * give false.
     */
    public boolean isGroupMemberExist(prodDataType theDataType) {
        return GetMemberList(theDataType) == null ? false : true;
    }

    /**
     * Returns null both for Unknown and for a type whose member map is empty, so callers never get
     * an empty map back.
     */
    private HashMap<String, List<String>> GetMemberList(prodDataType theDataType) {
        switch (theDataType) {
            case dataGroup_Market:
                if (marketMemberList.size() > 0)
                    return marketMemberList;
                break;
            case dataGroup_WorldWideIndex:
                if (worldIndexMemberList.size() > 0)
                    return worldIndexMemberList;
                break;
            case dataGroup_Forex:
                if (forexMemberList.size() > 0)
                    return forexMemberList;
                break;
            case dataGroup_Custom:
                if (customMemberList.size() > 0)
                    return customMemberList;
                break;
        }
        return null;
    }

    /**
     * Scans every member list of the type until one contains the code, so a code found under any
     * group or subgroup counts.
     */
    public boolean isProductExist(prodDataType theDataType, String prodCode) {
        boolean isExist = false;
        HashMap<String, List<String>> theMemberList = GetMemberList(theDataType);

        if (theMemberList != null) {
            String[] keysArr = theMemberList.keySet().toArray(new String[theMemberList.size()]);
            if (keysArr != null) {
                for (int i = 0, count = keysArr.length; i < count; i++) {
                    String eachKeysArr = keysArr[i];
                    if (theMemberList.get(eachKeysArr).contains(prodCode)) {
                        isExist = true;
                        break;
                    }
                }
            }
        }
        return isExist;
    }

    /**
     * Gives each member a new IndexInfo with the next running number. A code already in the map is
     * replaced by a new object, and the counter still advances: lists [A,B] then [B,C] yield A=0,
     * B=2, C=3.
     */
    private void setMemberToMarketMap(List<String> tmpList) {
        String itemName;
        for (int i = 0; i < tmpList.size(); i++) {
            itemName = tmpList.get(i);
            marketMap.put(itemName, (new IndexInfo(itemName, marketListIndex++)));
        }


    }

    private void setMemberToWorldIndexMap(List<String> tmpList) {
        String itemName;
        for (int i = 0; i < tmpList.size(); i++) {
            itemName = tmpList.get(i);
            worldIndexMap.put(itemName, (new WorldIndexInfo(itemName, worldIndexListIndex++)));
        }

    }

    private void setMemberToForexMap(List<String> tmpList) {
        String itemName;
        for (int i = 0; i < tmpList.size(); i++) {
            itemName = tmpList.get(i);
            forexMap.put(itemName, (new ForexInfo(itemName, forexListIndex++)));
        }

    }

    private void setMemberToCustomMap(List<String> tmpList) {
    }

    private void setMemberToAlertMap(List<String> tmpList) {
        String itemName;
        for (int i = 0; i < tmpList.size(); i++) {
            itemName = tmpList.get(i);
            alertMap.put(itemName, (new AlertInfo(itemName, alertListIndex++)));
        }
    }

    /**
     * Parses alert XML into a new map; a null parse result leaves the current alerts untouched.
     * The index counter is not changed by this replacement.
     */
    public void setMemberToAlertMap(String xmlString) {
        HashMap<String, AlertInfo> theAlertMap = AlertXML.readGetAlertXML(xmlString);
        if(theAlertMap != null) {
            TDFutureLog.i("DevDebug", "setMemberToAlertMap alertMap");
            alertMap.clear();
            alertMap = theAlertMap;
        }
    }
    /**
     * Expects "type,groupName,sub1,sub2,..." with at least three fields; "0,HK,Day,Night" stores
     * HK -> [Day, Night] for the market type. Shorter or Unknown-type messages are ignored.
     */
    public void SubGroupListAdd(String iMsg) {
        String[] arrayItems = iMsg.split(",");
        List<String> tmpList = Arrays.asList(arrayItems);
        try {
            if (tmpList != null && tmpList.size() > 2) {
                prodDataType dataGroup = prodDataType.Parse(tmpList.get(0));
                if (dataGroup != prodDataType.Unknown) {
                    String key = tmpList.get(1);
                    // The stored list is a view over the fixed-size array list, so it cannot be
                    // added to or removed from later.
                    List<String> memberList = tmpList.subList(2, tmpList.size());
                    switch (dataGroup) {
                        case dataGroup_Market:
                            marketSubGroupList.put(key, memberList);
                            break;
                        case dataGroup_WorldWideIndex:
                            worldIndexSubGroupList.put(key, memberList);
                            break;
                        case dataGroup_Forex:
                            forexSubGroupList.put(key, memberList);
                            break;
                        case dataGroup_Custom:
                            customSubGroupList.put(key, memberList);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A later call with the same key replaces the earlier attributes.
     */
    public void ProductAttrAdd(String key, String iMsg) {
        productAttrMap.put(key, new ProductAttribute(key, iMsg));
    }

    /**
     * A missing key falls back to a default ProductAttribute, so the attribute getters never
     * return a null object and give the default values instead.
     */
    public boolean ProductAttrGetIsShowPremium(String key) {
        ProductAttribute item = productAttrMap.get(key);
        if (item == null)
            item = new ProductAttribute();
        return item.isShowPremium();
    }

    public String ProductAttrGetUnderlying(String key) {
        ProductAttribute item = productAttrMap.get(key);
        if (item == null)
            item = new ProductAttribute();
        return item.getUnderlyingProduct();
    }

    /**
     * Derived from the chart type: any type other than None means the chart is downloaded.
     */
    public boolean ProductAttrGetIsChartDownload(String key) {
        boolean isChartDownload = false;
        if (ProductAttrGetChartType(key) != ProductAttribute.ChartType.None)
            isChartDownload = true;
        return isChartDownload;
    }

    public ProductAttribute.ChartType ProductAttrGetChartType(String key) {
        ProductAttribute item = productAttrMap.get(key);
        if (item == null)
            item = new ProductAttribute();
        return item.getChartType();
    }

    public boolean ProductAttrGetIsShowTDstockPROIcon(String key) {
        ProductAttribute item = productAttrMap.get(key);
        if (item == null)
            item = new ProductAttribute();
        return item.isShowTDstockPROIcon();
    }

    public boolean ProductAttrGetIsShowNightTradeCheckbox(String key) {
        ProductAttribute item = productAttrMap.get(key);
        if (item == null)
            item = new ProductAttribute();
        return item.isShowNightTradeCheckbox();
    }

    public void NameMapAdd(String key, String value) {
        nameMap.put(key, value);
    }

    /**
     * With keyAsDefault true a missing name returns the key itself; otherwise a missing name
     * returns null.
     */
    public String NameMapGet(String key, boolean keyAsDefault) {
        String name = nameMap.get(key);
        if (name == null && keyAsDefault) {
            name = key;
        }
        return name;
    }

    public String NameMapGet(String key) {
        return NameMapGet(key, false);
    }

    /**
     * Expects "type,groupName,subName,member1,...". The key joins the second and third fields with
     * no separator, so "0,HK,-,HSI,MHI" stores key "HK-" with [HSI, MHI] and creates a market
     * quote object for each. Exactly three fields store an empty member list.
     */
    public void GroupMemberAdd(String iMsg) {
        String[] arrayItems = iMsg.split(",");
        List<String> tmpList = Arrays.asList(arrayItems);
        try {
            if (tmpList != null && tmpList.size() > 2) {
                prodDataType dataGroup = prodDataType.Parse(tmpList.get(0));
                if (dataGroup != prodDataType.Unknown) {
                    String key = tmpList.get(1) + tmpList.get(2);
                    List<String> memberList = tmpList.subList(3, tmpList.size());
                    switch (dataGroup) {
                        case dataGroup_Market:
                            marketMemberList.put(key, memberList);
                            setMemberToMarketMap(memberList);
                            break;
                        case dataGroup_WorldWideIndex:
                            worldIndexMemberList.put(key, memberList);
                            setMemberToWorldIndexMap(memberList);
                            break;
                        case dataGroup_Forex:
                            forexMemberList.put(key, memberList);
                            setMemberToForexMap(memberList);
                            break;
                        case dataGroup_Custom:
                            customMemberList.put(key, memberList);
                            setMemberToCustomMap(memberList);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each comma field is "name:value" and only the name is kept. A field without exactly one
     * colon adds "" so later entries keep their positions: "MKT:0,WI:1,FX" gives [MKT, WI, ""].
     */
    public void GroupTypeListAdd(String iMsg) {
        groupTypeNamesList.clear();
        String[] arrayItems = iMsg.split(",");
        if (arrayItems != null) {
            String[] eachArrayItems;
            for (int i = 0, count = arrayItems.length; i < count; i++) {
                eachArrayItems = arrayItems[i].split(":");
                if (eachArrayItems != null && eachArrayItems.length == 2)
                    groupTypeNamesList.add(eachArrayItems[0]);
                else
                    groupTypeNamesList.add("");
            }
        }
    }

    /**
     * Expects "type,name1,name2,..."; an Unknown type matches no case and changes nothing. It
     * clears that type's member and subgroup maps but not its quote map or counter, so it must
     * come before the subgroup and member messages.
     */
    public void GroupListNamesListAdd(String iMsg) {
        String[] arrayItems = iMsg.split(",");
        List<String> tmpList = Arrays.asList(arrayItems);
        try {
            if (tmpList != null && tmpList.size() > 1) {
                prodDataType dataGroup = prodDataType.Parse(tmpList.get(0));
                switch (dataGroup) {
                    case dataGroup_Market:
                        marketNamesList.clear();
                        marketNamesList.addAll(tmpList.subList(1, tmpList.size()));
                        marketMemberList.clear();
                        marketSubGroupList.clear();
                        break;
                    case dataGroup_WorldWideIndex:
                        worldIndexNamesList.clear();
                        worldIndexNamesList.addAll(tmpList.subList(1, tmpList.size()));
                        worldIndexMemberList.clear();
                        worldIndexSubGroupList.clear();
                        break;
                    case dataGroup_Forex:
                        forexNamesList.clear();
                        forexNamesList.addAll(tmpList.subList(1, tmpList.size()));
                        forexMemberList.clear();
                        forexSubGroupList.clear();
                        break;
                    case dataGroup_Custom:
                        customNamesList.clear();
                        customNamesList.addAll(tmpList.subList(1, tmpList.size()));
                        customMemberList.clear();
                        customSubGroupList.clear();
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for an unknown code as well as when no map is held.
     */
    public AlertInfo GetAlertItem(String itemName) {
        if (alertMap != null)
            return alertMap.get(itemName);
        return null;
    }

    public void DelAlertItem(String itemName) {
        alertMap.remove(itemName);
    }

    /**
     * The caller chooses T, which must be IndexInfo for market, WorldIndexInfo for world index and
     * ForexInfo for forex; a mismatch throws ClassCastException at the caller's assignment. Custom
     * and Unknown return null.
     */
    @SuppressWarnings("unchecked")
    public <T> T GetItem(prodDataType theDataType, String itemName) {
        HashMap<String, T> theMap = null;
        switch (theDataType) {
            case dataGroup_Market:
                theMap = (HashMap<String, T>) marketMap;
                break;
            case dataGroup_WorldWideIndex:
                theMap = (HashMap<String, T>) worldIndexMap;
                break;
            case dataGroup_Forex:
                theMap = (HashMap<String, T>) forexMap;
                break;
            default:
                break;
        }
        if (theMap != null)
            return theMap.get(itemName);
        return null;
    }

    /**
     * Uses the enum value as the position in groupTypeNamesList, then looks up the display name
     * with no key fallback. Unknown (-1), a position past the list, or an untranslated name all
     * give null.
     */
    public String GetGroupName(prodDataType theDataType) {
        String groupName = null;
        int type = theDataType.getValue();
        if (type >= 0 && type < groupTypeNamesList.size())
            groupName = NameMapGet(groupTypeNamesList.get(type));
        return groupName;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change the store.
     */
    public List<String> GetGroupList(prodDataType theDataType) {
        switch (theDataType) {
            case dataGroup_Market:
                return marketNamesList;
            case dataGroup_WorldWideIndex:
                return worldIndexNamesList;
            case dataGroup_Forex:
                return forexNamesList;
            case dataGroup_Custom:
                return customNamesList;
        }
        return null;
    }

    /**
     * Only the upper bound of glIndex is checked, so callers pass a non-negative index. A group
     * with no subgroups returns null.
     */
    public List<String> GetSubGroupList(prodDataType theDataType, int glIndex) {
        int glCount;
        switch (theDataType) {
            case dataGroup_Market:
                glCount = marketNamesList.size();
                if (glIndex < glCount) {
                    return marketSubGroupList.get(marketNamesList.get(glIndex));
                }
                break;
            case dataGroup_WorldWideIndex:
                glCount = worldIndexNamesList.size();
                if (glIndex < glCount) {
                    return worldIndexSubGroupList.get(worldIndexNamesList.get(glIndex));
                }
                break;
            case dataGroup_Forex:
                glCount = forexNamesList.size();
                if (glIndex < glCount) {
                    return forexSubGroupList.get(forexNamesList.get(glIndex));
                }
                break;
            case dataGroup_Custom:
                glCount = customNamesList.size();
                if (glIndex < glCount) {
                    return customSubGroupList.get(customNamesList.get(glIndex));
                }
                break;
        }
        return null;
    }

    /**
     * Negative indices are clamped to 0.
     */
    public List GetLayoutItemNameList(prodDataType type, int glIndex, int gsIndex) {
        List<String> list = null;
        int count = 0, glCount = 0, gsCount = 0;
        String key;
        List<String> subgroup;

        if (glIndex < 0)
            glIndex = 0;
        if (gsIndex < 0)
            gsIndex = 0;

        // gsCount counts groups with subgroups across the whole type, not subgroups of the chosen
        // group. It decides whether keys end in "-" or in a subgroup name.
        if (type == prodDataType.dataGroup_Market) {
            glCount = marketNamesList.size();
            gsCount = marketSubGroupList.size();
            count = marketMemberList.size();
        } else if (type == prodDataType.dataGroup_WorldWideIndex) {
            glCount = worldIndexNamesList.size();
            gsCount = worldIndexSubGroupList.size();
            count = worldIndexMemberList.size();
        } else if (type == prodDataType.dataGroup_Forex) {
            glCount = forexNamesList.size();
            gsCount = forexSubGroupList.size();
            count = forexMemberList.size();
        } else if (type == prodDataType.dataGroup_Custom) {
            glCount = customNamesList.size();
            gsCount = customSubGroupList.size();
            count = customMemberList.size();
        }
        // Example for the market type with names [HK, CN] and subgroups {HK: [Day, Night]}: (0,1)
        // gives key "HKNight". (1,0) finds no CN subgroups and keeps the bare key "CN", which
        // matches only a member list stored under exactly that key.
        if (count > 0 && glIndex < glCount) {
            if (type == prodDataType.dataGroup_Market) {
                key = marketNamesList.get(glIndex);
                if (gsCount == 0)
                    key += "-";
                else {
                    subgroup = marketSubGroupList.get(key);
                    if (subgroup != null && subgroup.size() > gsIndex)
                        key += subgroup.get(gsIndex);
                }
                list = marketMemberList.get(key);
            } else if (type == prodDataType.dataGroup_WorldWideIndex) {
                key = worldIndexNamesList.get(glIndex);
                if (gsCount == 0)
                    key += "-";
                else {
                    subgroup = worldIndexSubGroupList.get(key);
                    if (subgroup != null && subgroup.size() > gsIndex)
                        key += subgroup.get(gsIndex);
                }
                list = worldIndexMemberList.get(key);
            } else if (type == prodDataType.dataGroup_Forex) {
                key = forexNamesList.get(glIndex);
                if (gsCount == 0)
                    key += "-";
                else {
                    subgroup = forexSubGroupList.get(key);
                    if (subgroup != null && subgroup.size() > gsIndex)
                        key += subgroup.get(gsIndex);
                }
                list = forexMemberList.get(key);
            } else if (type == prodDataType.dataGroup_Custom) {
                key = customNamesList.get(glIndex);
                if (gsCount == 0)
                    key += "-";
                else {
                    subgroup = customSubGroupList.get(key);
                    if (subgroup != null && subgroup.size() > gsIndex)
                        key += subgroup.get(gsIndex);
                }
                list = customMemberList.get(key);
            }
        }
        return list;
    }

    /**
     * A snapshot of the alert codes in HashMap order; it is fixed-size and later map changes do
     * not appear in it.
     */
    public List GetLayoutAlertItemNameList() {
        if (alertMap != null)
            return Arrays.asList(alertMap.keySet().toArray(new String[alertMap.size()]));
        return null;
    }

    /**
     * Appends only codes not yet present, keeping first-seen order; a null new list adds nothing.
     */
    private void addToList(List<String> oldList, List<String> newList) {
        if (newList == null)
            return;
        for (String string : newList) {
            if (!oldList.contains(string))
                oldList.add(string);
        }
    }

    /**
     * Union of every market member code across all groups and subgroups in layout order, with
     * duplicates removed. When some groups have subgroups, a group with no subgroup list adds
     * nothing, unlike the bare-name fallback in GetLayoutItemNameList.
     */
    public List GetMarketNameList() {
        List<String> theList = new ArrayList<String>();
        int glCount = marketNamesList.size();
        int gsCount = marketSubGroupList.size();
        int gsIndex;
        String key;
        List<String> subgroup;
        TDFutureLog.i("DevDebug", "GetMarketNameList glCount=" + glCount + " gsCount=" + gsCount);
        for (int glIndex = 0; glIndex < glCount; glIndex++) {
            key = marketNamesList.get(glIndex);
            if (gsCount == 0) {
                key += "-";
                List<String> gsList = marketMemberList.get(key);
                addToList(theList, gsList);
            } else {
                subgroup = marketSubGroupList.get(key);
                if (subgroup != null && subgroup.size() > 0) {
                    for (gsIndex = 0; gsIndex < subgroup.size(); gsIndex++) {
                        String finalKey = key + subgroup.get(gsIndex);
                        List<String> gsList = marketMemberList.get(finalKey);
                        addToList(theList, gsList);
                    }
                }

            }
        }
        return theList;
    }


    /**
     * A type with no group list or an empty one counts as empty.
     */
    public boolean IsGroupEmpty(prodDataType theDataType) {
        boolean isEmpty = true;
        List<String> gl = GetGroupList(theDataType);
        if (gl == null || gl.size() <= 0)
            isEmpty = true;
        else
            isEmpty = false;
        return isEmpty;

    }

    public boolean IsProductExist(String productNameString) {
        return isProductExist(prodDataType.dataGroup_Market, productNameString);
    }

    public String GetProductName(Context theContext, String productNameString) {
        return GetProductName(productNameString);
    }

    /**
     * Returns "" rather than null when no display name is stored.
     */
    public String GetProductName(String productNameString) {
        String nameString = NameMapGet(productNameString);

        if (nameString == null) {
            nameString = "";
        }


        return nameString;

    }


    /**
     * A line needs at least five fields: code, three values, a bid/ask field and an optional sixth
     * timestamp. A four-field line passes the first check but returns null after the lookup. The
     * store's own object is updated and returned; an unknown code returns null.
     */
    public IndexInfo UpdateMarketInfo(String rawDataFromServer) {
        String[] arrayItems = rawDataFromServer.split(",");

        if (arrayItems.length < 4)
            return null;

        String itemBidAsk = "";
        if (arrayItems.length > 4)
            itemBidAsk = arrayItems[4];
        IndexInfo info = marketMap.get(arrayItems[0]);
        if (info == null)
            return null;
        if (arrayItems.length < 5)
            return null;
        String timeStamp = "";
        if (arrayItems.length > 5)
            timeStamp = arrayItems[5];
        info.UpdateResult(arrayItems[0], arrayItems[1], arrayItems[2], arrayItems[3], arrayItems[4], timeStamp);
        return info;

    }

    /**
     * Needs at least ten fields and passes the whole array to the quote object; short lines and
     * codes with no quote object return null.
     */
    public WorldIndexInfo UpdateWorldIndexInfo(String rawDataFromServer) {
        String[] arrayItems = rawDataFromServer.split(",");

        if (arrayItems.length < 10)
            return null;
        WorldIndexInfo info = worldIndexMap.get(arrayItems[0]);
        if (info == null)
            return null;
        info.UpdateResult(arrayItems);
        return info;
    }

    /**
     * Same pattern as the world index update with a minimum of eight fields.
     */
    public ForexInfo UpdateForexInfo(String rawDataFromServer) {
        String[] arrayItems = rawDataFromServer.split(",");
        if (arrayItems.length < 8)
            return null;
        ForexInfo info = forexMap.get(arrayItems[0]);

        if (info == null)
            return null;
        info.UpdateResult(arrayItems);
        return info;
    }

    /**
     * Same pattern for alerts with a minimum of four fields, updating only alerts already in the
     * map.
     */
    public AlertInfo UpdateAlertInfo(String rawDataFromServer) {
        String[] arrayItems = rawDataFromServer.split(",");

        if (arrayItems.length < 4)
            return null;
        AlertInfo info = alertMap.get(arrayItems[0]);

        if (info == null)
            return null;
        info.UpdateResult(arrayItems);
        return info;
    }

    /**
     * Returns the live list. UpdateEntryList clears and refills that same object, so a caller
     * holding it sees later contents, and iterating it outside the store's lock can overlap a
     * refill.
     */
    public synchronized List GetEntryList(OrderListType theType) {
        List theList = null;
        switch (theType) {
            case OrderBook:
                theList = myOrderBookEntryList;
                break;
            case Position:
                theList = myPositionEntryList;
                break;
            case FulFilled:
                theList = myFulfilledEntryList;
                break;
            case FulFilledHistory:
                theList = myFulfilledHistoryEntryList;
                break;
        }
        return theList;

    }

    /**
     * The casts are unchecked: elements of the wrong type surface later, for example when
     * UpdateEntryList sorts the order book. The staging field then refers to the caller's list,
     * not a copy.
     */
    public synchronized void SetEntryList(OrderListType theType, List<?> theList) {
        switch (theType) {
            case OrderBook:
                newOrderBookEntryList = (List<OrderBookRequest.OrderBookEntry>) theList;
                break;
            case Position:
                newPositionEntryList = (List<PositionRequest.PositionEntry>) theList;
                break;
            case FulFilled:
                newFulfilledEntryList = (List<FulfilledRequest.FulfilledEntry>) theList;
                break;
            case FulFilledHistory:
                newFulfilledHistoryEntryList = (List<FulfilledRequest.FulfilledEntry>) theList;
                break;
        }
    }

    /**
     * Copies rather than swaps, so lists already returned by GetEntryList stay current. The staged
     * list is not cleared, so a second call rebuilds the same content. Order book entries are
     * sorted by their natural ordering after each copy.
     */
    public synchronized void UpdateEntryList(OrderListType theType) {
        switch (theType) {
            case OrderBook:
                synchronized (myOrderBookEntryListLock) {
                    myOrderBookEntryList.clear();
                    myOrderBookEntryList.addAll(newOrderBookEntryList);
                    Collections.sort(myOrderBookEntryList);
                }
                break;
            case Position:
                synchronized (myPositionEntryListLock) {
                    myPositionEntryList.clear();
                    myPositionEntryList.addAll(newPositionEntryList);
                }
                break;
            case FulFilled:
                myFulfilledEntryList.clear();
                myFulfilledEntryList.addAll(newFulfilledEntryList);
                break;
            case FulFilledHistory:
                myFulfilledHistoryEntryList.clear();
                myFulfilledHistoryEntryList.addAll(newFulfilledHistoryEntryList);
                break;
        }


    }

    /**
     * Returns the position of the first entry whose account order number equals the argument, or
     * -1. The argument must be non-null because equals is called on it.
     */
    public synchronized int GetOrderbookIndex(String orderNumber) {
        synchronized (myOrderBookEntryListLock) {
            int count = myOrderBookEntryList.size();
            for (int i = 0; i < count; i++) {
                OrderBookRequest.OrderBookEntry tmpOrderBookEntry = myOrderBookEntryList.get(i);
                if (orderNumber.equals(tmpOrderBookEntry.accOrderNumber)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public synchronized int GetPositionIndex(String prodCode) {
        synchronized (myPositionEntryListLock) {
            int count = myPositionEntryList.size();
            for (int i = 0; i < count; i++) {
                PositionRequest.PositionEntry tmPositionEntry = myPositionEntryList.get(i);
                if (prodCode.equals(tmPositionEntry.prodCode)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * For the first matching entry, the stored pnl is used when there is no last price, the price
     * is "0", or net is "0". Otherwise P/L is recalculated from the last price, net, stored market
     * price and stored pnl. The result is formatted as dollars, and the entry is not modified.
     * Returns [net, pnl], or [net, pnl, prev] when isShowMore is set.
     */
    public synchronized String[] GetPositionNetAndPL(String prodCode, String lastPriceString, boolean isShowMore) {
        synchronized (myPositionEntryListLock) {
            if (myPositionEntryList != null) {
                if (prodCode != null) {
                    int count = myPositionEntryList.size();
                    for (int i = 0; i < count; i++) {
                        PositionRequest.PositionEntry tmPositionEntry = myPositionEntryList.get(i);
                        if (tmPositionEntry != null) {
                            if (prodCode.equals(tmPositionEntry.prodCode)) {
                                String pnlString;
                                if (lastPriceString == null || lastPriceString.equalsIgnoreCase("0")) {
                                    pnlString = tmPositionEntry.pnl;
                                } else {

                                    if (tmPositionEntry.net.equals("0")) {
                                        pnlString = tmPositionEntry.pnl;
                                    } else {
                                        pnlString = StringTools.GetPL(prodCode, lastPriceString, tmPositionEntry.net, tmPositionEntry.mktPrice, tmPositionEntry.pnl);
                                    }
                                }
                                // A null P/L does not end the search: later entries with the same
                                // code are still tried, and null comes back only if none yields a
                                // value.
                                if (pnlString != null) {
                                    pnlString = StringTools.FormatDollarString(pnlString);
                                    if (!isShowMore) {
                                        return new String[]{tmPositionEntry.net, pnlString};
                                    } else {
                                        return new String[]{tmPositionEntry.net, pnlString, tmPositionEntry.prev};
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * For each non-flat position whose quote price differs from its stored market price,
     * recalculates P/L and writes the new price and P/L back together. A failure inside GetPL
     * leaves that entry unchanged. Returns true if any entry changed.
     */
    private synchronized boolean SetPositionList(HashMap<String, IndexInfo> iInfoMap) {
        boolean dataChanged = false;
        synchronized (myPositionEntryListLock) {
            int count = myPositionEntryList.size();
            for (int i = 0; i < count; i++) {
                PositionRequest.PositionEntry tmPositionEntry = myPositionEntryList.get(i);
                IndexInfo item = iInfoMap.get(tmPositionEntry.prodCode);
                if (item != null && !tmPositionEntry.net.equals("0")) {
                    String lastPriceString = item.getPrice();
                    if (!lastPriceString.equals(tmPositionEntry.mktPrice)) {
                        String pnlString = null;
                        try {
                            pnlString = StringTools.GetPL(tmPositionEntry.prodCode, lastPriceString, tmPositionEntry.net, tmPositionEntry.mktPrice, tmPositionEntry.pnl);
                        } catch (Exception e) {
                        }
                        if (pnlString != null) {
                            tmPositionEntry.mktPrice = lastPriceString;
                            tmPositionEntry.pnl = pnlString;
                            dataChanged = true;
                        }
                    }

                }
            }
        }
        return dataChanged;
    }

    /**
     * Same recalculation, limited to positions whose codes are in the given set, with prices taken
     * from the market quote map.
     */
    private synchronized boolean SetPositionList(HashSet<String> dataUpdated) {
        boolean dataChanged = false;
        synchronized (myPositionEntryListLock) {
            int count = myPositionEntryList.size();
            for (int i = 0; i < count; i++) {
                PositionRequest.PositionEntry tmPositionEntry = myPositionEntryList.get(i);
                String prodCodeString = tmPositionEntry.prodCode;
                if (dataUpdated.contains(prodCodeString)) {
                    IndexInfo item = marketMap.get(prodCodeString);
                    if (item != null && !tmPositionEntry.net.equals("0")) {
                        String lastPriceString = item.getPrice();
                        if (!lastPriceString.equals(tmPositionEntry.mktPrice)) {
                            String pnlString = null;
                            try {
                                pnlString = StringTools.GetPL(tmPositionEntry.prodCode, lastPriceString, tmPositionEntry.net, tmPositionEntry.mktPrice, tmPositionEntry.pnl);
                            } catch (Exception e) {
                            }
                            if (pnlString != null) {
                                tmPositionEntry.mktPrice = lastPriceString;
                                tmPositionEntry.pnl = pnlString;
                                dataChanged = true;
                            }

                        }
                    }
                }
            }
        }
        return dataChanged;
    }

    /**
     * Only the Position type is recalculated; any other type returns false without changes.
     */
    public boolean SetEntryList(OrderListType theType, HashMap<String, IndexInfo> iInfoMap) {
        boolean dataChanged = false;
        switch (theType) {
            case Position:
                dataChanged = SetPositionList(iInfoMap);
                break;
        }
        return dataChanged;
    }

    public boolean SetEntryList(OrderListType theType, HashSet<String> dataUpdated) {
        boolean dataChanged = false;
        switch (theType) {
            case Position:
                dataChanged = SetPositionList(dataUpdated);
                break;
        }

        return dataChanged;
    }

    /**
     * Every OrderListType constant has a case, so -1 is reached by no listed type.
     */
    public synchronized int GetEntryCount(OrderListType theType) {
        switch (theType) {
            case OrderBook:
                return myOrderBookEntryList.size();
            case Position:
                return myPositionEntryList.size();
            case FulFilled:
                return myFulfilledEntryList.size();
            case FulFilledHistory:
                return myFulfilledHistoryEntryList.size();
        }
        return -1;

    }

    /**
     * Gives the same index lookup as GetOrderbookIndex.
     */
    public synchronized int GetListItemOrderBookEntry(String orderNumberString, OrderBookRequest.OrderBookEntry
            theEntry) {
        synchronized (myOrderBookEntryListLock) {
            int count = myOrderBookEntryList.size();
            for (int i = 0; i < count; i++) {
                OrderBookRequest.OrderBookEntry tmpOrderBookEntry = myOrderBookEntryList.get(i);
                if (orderNumberString.equals(tmpOrderBookEntry.accOrderNumber)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * itemNo must be non-negative; only the upper bound is checked and gives null. T is an
     * unchecked cast that must match the list's element type.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T GetListItem(OrderListType theType, int itemNo) {
        List<T> theList = null;
        switch (theType) {
            case OrderBook:
                theList = (List<T>) myOrderBookEntryList;
                break;
            case Position:
                theList = (List<T>) myPositionEntryList;
                break;
            case FulFilled:
                theList = (List<T>) myFulfilledEntryList;
                break;
            case FulFilledHistory:
                theList = (List<T>) myFulfilledHistoryEntryList;
                break;
        }
        if (itemNo < theList.size())
            return theList.get(itemNo);
        else
            return null;

    }

    public void ClearData() {
        LogoutCleanUp();
    }

    /**
     * The flag lives in the ArrayListWithValidCheck instance. In this store only ClearAllEntryList
     * changes it, through resetValid.
     */
    public synchronized boolean GetEntryValid(OrderListType theType) {
        switch (theType) {
            case OrderBook:
                return ((ICanCheckValid) myOrderBookEntryList).getValid();
            case Position:
                return ((ICanCheckValid) myPositionEntryList).getValid();
            case FulFilled:
                return ((ICanCheckValid) myFulfilledEntryList).getValid();
            case FulFilledHistory:
                return ((ICanCheckValid) myFulfilledHistoryEntryList).getValid();
        }
        return false;
    }

    /**
     * Staging fields may refer to lists handed in through SetEntryList, so clearing them also
     * empties those caller-owned lists. Valid flags are reset after the contents are cleared.
     */
    public synchronized void ClearAllEntryList() {
        TDFutureLog.w("DevDebug", "ClearAllEntryList ");
        newOrderBookEntryList.clear();
        newPositionEntryList.clear();
        newFulfilledEntryList.clear();
        newFulfilledHistoryEntryList.clear();
        myOrderBookEntryList.clear();
        myPositionEntryList.clear();
        myFulfilledEntryList.clear();
        myFulfilledHistoryEntryList.clear();
        ((ICanCheckValid) myOrderBookEntryList).resetValid();
        ((ICanCheckValid) myPositionEntryList).resetValid();
        ((ICanCheckValid) myFulfilledEntryList).resetValid();
        ((ICanCheckValid) myFulfilledHistoryEntryList).resetValid();
    }

    /**
     * Drops the cached account and cash results so the getters return null until the next Set
     * call.
     */
    public synchronized void ResetAllPortfolioValid() {
        myAccountInfoResult = null;
        myCashInfoResult = null;
    }

    /**
     * Resets everything loaded for a session except registered listeners and request flags. The
     * group and name clears run without the store's lock; only ClearAllEntryList and
     * ResetAllPortfolioValid take it.
     */
    public void LogoutCleanUp() {
        groupVersion = null;
        nameMap.clear();
        productAttrMap.clear();
        groupTypeNamesList.clear();

        ClearMarketMap();
        ClearWorldIndexMap();
        ClearForexMap();
        ClearCustomMap();
        ClearAlertMap();
        ClearAllEntryList();
        ResetAllPortfolioValid();

    }

    public synchronized InformationRequest.Information_Result GetAccountInfoItem() {
        return myAccountInfoResult;
    }

    public synchronized InformationRequest.InformationCash_Result GetCashInfoItem() {
        return myCashInfoResult;
    }

    public synchronized void SetAccountInfoItem(InformationRequest.Information_Result theResult) {
        myAccountInfoResult = theResult;
    }

    public synchronized void SetCashInfoItem(InformationRequest.InformationCash_Result theResult) {
        myCashInfoResult = theResult;
    }

    /**
     * Maps each request type to its matching *Request change event; Total has no event and gives
     * null.
     */
    private StoreDataChangeType getDataChangeType(StoreDataRequestType requestType) {
        switch (requestType) {
            case OrderBook:
                return StoreDataChangeType.OrderBookRequest;
            case Position:
                return StoreDataChangeType.PositionRequest;
            case FulFilled:
                return StoreDataChangeType.FulFilledRequest;
            case FulFilledHistory:
                return StoreDataChangeType.FulFilledHistoryRequest;
            case AccountInformation:
                return StoreDataChangeType.AccountInformationRequest;
            case CashInformation:
                return StoreDataChangeType.CashInformationRequest;
        }
        return null;
    }

    /**
     * Fires the change event only on a false-to-true transition, so repeated requests notify once
     * until ClearDataRequest resets the flag. Total is not a valid argument because its value
     * equals the array length.
     */
    public void SetDataRequest(StoreDataRequestType theType) {
        if (dataRequestArr != null && dataRequestArr[theType.getValue()] == false) {
            dataRequestArr[theType.getValue()] = true;
            StoreDataChangeType dataChangeType = getDataChangeType(theType);
            if (dataChangeType != null)
                notifyDataSetChange(dataChangeType);
        }
    }

    public void ClearDataRequest(StoreDataRequestType theType) {
        if (dataRequestArr != null)
            dataRequestArr[theType.getValue()] = false;
    }

    public boolean GetDataRequest(StoreDataRequestType theType) {
        if (dataRequestArr != null)
            return dataRequestArr[theType.getValue()] ? true : false;
        return false;
    }

    public enum OrderListType {
        OrderBook,
        FulFilled,
        FulFilledHistory,
        Position
    }

    /**
     * Each group type's value is also its position in groupTypeNamesList; Unknown (-1) is the
     * parse fallback.
     */
    public enum prodDataType {
        dataGroup_Market(0), dataGroup_WorldWideIndex(1), dataGroup_Forex(2), dataGroup_Custom(3),
        Unknown(-1);
        int value;

        prodDataType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Matches the parsed number against the values: "2" gives dataGroup_Forex. Non-numeric
         * text logs and gives Unknown; a number with no match, such as "7", gives Unknown without
         * logging.
         */
        public static prodDataType Parse(String s) {
            try {
                int i = Integer.parseInt(s);
                for (prodDataType type : prodDataType.values())
                    if (type.getValue() == i)
                        return type;
            } catch (NumberFormatException e) {
                TDFutureLog.e("DevDebug", "Unknown prodDataType:" + s);
            }
            return prodDataType.Unknown;
        }
    }

    public enum PortfolioType {
        Account,
        Cash
    }

    /**
     * The *Request constants are the events SetDataRequest fires through getDataChangeType.
     */
    public enum StoreDataChangeType {
        OrderBook,
        Position,
        FulFilled,
        FulFilledHistory,
        AccountInformation,
        CashInformation,
        Login,
        Logout,
        OrderBookRequest,
        PositionRequest,
        FulFilledRequest,
        FulFilledHistoryRequest,
        AccountInformationRequest,
        CashInformationRequest,
        ProductList,
        PriceAlert
    }

    /**
     * Values 0 to 5 are positions in dataRequestArr, and Total's value sets its length.
     */
    public enum StoreDataRequestType {
        OrderBook(0),
        Position(1),
        FulFilled(2),
        FulFilledHistory(3),
        AccountInformation(4),
        CashInformation(5),
        Total(6);

        int value;

        StoreDataRequestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Registry entry pairing a change type with a listener; it is the element type of
     * changeEvtSet.
     */
    static class DataChangeItem {
        private StoreDataChangeType changeType;
        private TDDataStoreChangeListener listener;

        DataChangeItem(StoreDataChangeType iChangeType, TDDataStoreChangeListener iListener) {
            changeType = iChangeType;
            listener = iListener;
        }

        public StoreDataChangeType getChangeType() {
            return changeType;
        }

        public TDDataStoreChangeListener getListener() {
            return listener;
        }

        /**
         * Listeners are compared by identity, so two distinct listener objects that consider
         * themselves equal are still both registered.
         */
        public boolean equals(Object o) {
            if (o instanceof DataChangeItem) {
                DataChangeItem oo = (DataChangeItem) o;
                if (oo.changeType == changeType && oo.listener == listener)
                    return true;
            }
            return false;
        }

        /**
         * Hashes on the change type alone, which is consistent with equals because equal items
         * share a type; all listeners of one type share a hash.
         */
        public int hashCode() {
            return changeType.hashCode();
        }
    }

}
