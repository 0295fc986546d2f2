/*
 * Turns JSON arrays from server responses into lists of app entity objects, one static method per
 * kind of record. Every method follows the same path: it loops over the array in order, casts each
 * element to JSONObject, and reads required keys with the org.json getters. It then fills a new
 * entity and appends it, so an empty array yields an empty list. A missing key, or a value the
 * getter cannot coerce, throws JSONException and no partial list is returned. Some methods take an
 * extra argument that scales prices or chooses which keys are read. The only state written by a
 * method is allDirectories, which parseDownloadFiles sets for callers to read afterwards.
 */
package app.util;

import android.content.Context;

import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.entity.AdEntity;
import com.obsanex.shinecloudapp.entity.Article;
import com.obsanex.shinecloudapp.entity.BillRecordEntity;
import com.obsanex.shinecloudapp.entity.ChitEntity;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.entity.DesignEntity;
import com.obsanex.shinecloudapp.entity.InvoiceEntity;
import com.obsanex.shinecloudapp.entity.InvoiceHeadEntity;
import com.obsanex.shinecloudapp.entity.LuckyEntity;
import com.obsanex.shinecloudapp.entity.ModelFile;
import com.obsanex.shinecloudapp.entity.Money;
import com.obsanex.shinecloudapp.entity.Msg;
import com.obsanex.shinecloudapp.entity.NewModel;
import com.obsanex.shinecloudapp.entity.PanoEntity;
import com.obsanex.shinecloudapp.entity.Task;
import com.obsanex.shinecloudapp.entity.TaskDetail;
import com.obsanex.shinecloudapp.entity.TaskDown;
import com.obsanex.shinecloudapp.entity.TicketEntity;
import com.obsanex.shinecloudapp.entity.TransactionDetailEntity;
import com.obsanex.shinecloudapp.entity.UserMsgEntity;

import app.db.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class directly and never create an instance.
 */
public class ApiJsonParser {

    /**
     * Resolved once, at class initialisation, from the application singleton, so the class must
     * not be loaded before that instance exists.
     */
    private static Context appContext = MyApplication.getInstance();
    /**
     * Built during class initialisation from appContext, which is assigned on the line above;
     * moving these two declarations would hand the helper a null context.
     */
    static AppDatabaseHelper appStorage = new AppDatabaseHelper(
            appContext);
    /**
     * Written only by parseDownloadFiles, which resets it to true and clears it when any entry is
     * a file. It therefore describes the most recent call only, and it stays true after an empty
     * array. Any caller that parses two listings and reads the flag later sees the second
     * listing's result.
     */
    public static boolean allDirectories = true;

    /**
     * Every Msg built here is tagged "NOTIFY", so notifications can be told apart from the "CHAT"
     * and "MSG" records produced by the other Msg parsers.
     */
    public static List<Msg> parseNotifyMessages(
            JSONArray jsonArray) throws JSONException {
        Msg msg;
        List<Msg> msgList = new ArrayList<Msg>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            msg = new Msg();
            // The tag is fixed here rather than read from the JSON, so the server payload needs no
            // type field.
            msg.setType("NOTIFY");
            msg.setId(temp.getString("id"));
            msg.setContent(temp.getString("content"));
            msg.setUrl(temp.getString("url"));
            msg.setTime(temp.getString("time"));
            msgList.add(msg);
        }
        return msgList;
    }

    /**
     * Copies a fixed set of scalar fields into each PanoEntity. Integer fields such as publik,
     * needPassword and timelimitState go through getInt, which accepts JSON numbers and numeric
     * strings but throws on anything else.
     */
    public static List<PanoEntity> parsePanoEntities(
            JSONArray jsonArray) throws JSONException {
        List<PanoEntity> panoEntities = new ArrayList<PanoEntity>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            PanoEntity panoEntity = new PanoEntity();
            panoEntity.setvId(temp.getInt("vid"));
            panoEntity.setvImg(temp.getString("thumbPath"));
            panoEntity.setvName(temp.getString("vtitle"));
            // The value read from "filestorepath" is stored through setVtime, so code reading the
            // time field of a PanoEntity gets this key's value.
            panoEntity.setVtime(temp.getString("filestorepath"));
            panoEntity.setVstatusint(temp.getInt("vstatusint"));
            panoEntity.setVtourViewcount(temp.getLong("vtourViewcount"));
            panoEntity.setIsPublic(temp.getInt("publik"));
            panoEntity.setNeedPwd(temp.getInt("needPassword"));
            panoEntity.setSceneCount(temp.getInt("sceneCount"));
            panoEntity.setNickName(temp.getString("nickName"));
            panoEntity.setVdescription(temp.getString("vdescription"));
            panoEntity.setTimeLimitState(temp.getInt("timelimitState"));
            panoEntity.setVtClassify(temp.getString("vtClassify"));
            // Each entry must carry an "authorInfos" array; getJSONArray throws JSONException when
            // the key is missing or is not an array, which aborts the whole parse.
            JSONArray arr = temp.getJSONArray("authorInfos");
            panoEntities.add(panoEntity);
        }
        return panoEntities;
    }

    /**
     * Reads search hits whose fields sit under a nested "_source" object, and scales each price by
     * rate. For example, a price of 10.0 with rate 0.8 gives an mPrice of 8.0, and a rate of 0
     * sets every price to 0.
     */
    public static List<NewModel> parseSearchModels(
            JSONArray jsonArray, double rate) throws JSONException {
        List<NewModel> modelList = new ArrayList<NewModel>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            NewModel model = new NewModel();
            // Each hit must contain a "_source" object. It is looked up again for every field, so
            // a hit without it fails on this first read.
            model.setmName(temp.getJSONObject("_source").getString("title"));
            model.setmId(temp.getJSONObject("_source").getLong("id"));
            model.setmUuid(temp.getJSONObject("_source").getString("uuid"));
            model.setmImg(temp.getJSONObject("_source").getString("path"));
            model.setIsVip(temp.getJSONObject("_source").getString("vip"));
            // The multiplication happens before the setter, so the stored price is already the
            // scaled one and the raw server price is not kept.
            model.setmPrice(temp.getJSONObject("_source").getDouble("price")*rate);
            model.setAuthor(temp.getJSONObject("_source").getString("author"));
            modelList.add(model);
        }
        return modelList;
    }

    /**
     * Builds Tasks from the compact task listing. The key names differ from parseTasksDetailed
     * ("jid", "pid", "sum", "name"), so the two parsers are not interchangeable for the same
     * payload.
     */
    public static List<Task> parseSimpleTasks(
            JSONArray jsonArray) throws JSONException {
        List<Task> taskList = new ArrayList<Task>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            Task task = new Task();
            task.setId(temp.getString("id"));
            task.setJ_id(temp.getString("jid"));
            task.setPid(temp.getString("pid"));
            // The listing's "sum" goes into the add-ons cost, while j_cost is fixed at the string
            // "0.0" because this payload carries no separate cost.
            task.setJ_addons_cost(temp.getString("sum"));
            task.setJ_cost("0.0");
            task.setName(temp.getString("name"));
            task.setApp_type(temp.getString("appType"));
            task.setStatus(temp.getString("status"));
            taskList.add(task);
        }
        return taskList;
    }

    /**
     * Reads the full task record using the server's j_ and uj_ prefixed keys. Unlike
     * parseSimpleTasks, it also fills progress, submit and render times, and both the sale and
     * real cost.
     */
    public static List<Task> parseTasksDetailed(
            JSONArray jsonArray) throws JSONException {
        List<Task> taskList = new ArrayList<Task>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            Task task = new Task();
            task.setId(temp.getString("id"));
            task.setJ_id(temp.getString("j_id"));
            task.setPid(temp.getString("uj_pid"));
            task.setJ_addons_cost(temp.getString("j_addons_cost"));
            task.setName(temp.getString("j_name"));
            task.setApp_type(temp.getString("j_app_type"));
            task.setStatus(temp.getString("j_status"));
            // Progress is read with getDouble, so numeric strings are accepted but a missing or
            // non-numeric value fails the whole parse.
            task.setProgress(temp.getDouble("j_progress"));
            task.setJ_sub_time(temp.getString("j_sub_time"));
            task.setJ_sub_type(temp.getString("j_sub_type"));
            task.setJ_rend_time(temp.getString("j_rend_time"));
            task.setJ_cost(temp.getString("j_cost"));
            task.setJ_cost_real(temp.getString("j_cost_real"));


            taskList.add(task);
        }
        return taskList;
    }

    /**
     * Maps each frame range of a task into a TaskDetail. It keeps start and end frames, the end
     * reason as status, render time, pricing type, unit price and the two sums, all as strings.
     */
    public static List<TaskDetail> parseTaskDetails(
            JSONArray jsonArray) throws JSONException {
        List<TaskDetail> taskDetailList = new ArrayList<TaskDetail>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            TaskDetail taskDetail = new TaskDetail();
            taskDetail.setJ_begin_frame(temp.getString("ut_seq_start"));
            taskDetail.setJ_end_frame(temp.getString("ut_seq_end"));
            taskDetail.setJ_detail_status(temp.getString("ut_end_reason"));
            taskDetail.setJ_draw_time(temp.getString("ut_rend_time"));
            taskDetail.setJ_detail_nature(temp.getString("pr_ctype"));
            taskDetail.setJ_unit_cost(temp.getString("pr_price"));
            taskDetail.setJ_charge_way(temp.getString("pr_type"));
            taskDetail.setJ_need_cost(temp.getString("ut_sum_real"));
            taskDetail.setJ_sale_cost(temp.getString("ut_sum"));
            taskDetail.setUt_prom_ids(temp.getString("ut_prom_ids"));
            taskDetailList.add(taskDetail);
        }
        return taskDetailList;
    }

    /**
     * Lists the entries of a remote directory and also records in the static allDirectories
     * whether every entry is itself a directory. Callers that need that flag must read it right
     * after this call returns.
     */
    public static List<TaskDown> parseDownloadFiles(
            JSONArray jsonArray) throws JSONException {
        // Reset before the loop so that a previous call's result cannot leak in. An empty array
        // therefore leaves the flag true.
        allDirectories = true;
        List<TaskDown> fileList = new ArrayList<TaskDown>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            TaskDown file = new TaskDown();
            // Only the exact string "true" marks a directory. Any other value, such as "TRUE" or
            // "1", is handled as a file, which then also needs a "sizeValue" key.
            if (temp.getString("dir").equals("true")) {
                file.setfName(temp.getString("key"));
                file.setIsDir(temp.getString("dir"));
            } else {
                // A single file entry is enough to clear the flag, and nothing in the loop sets it
                // back to true.
                allDirectories = false;
                file.setfSize(temp.getString("sizeValue"));
                file.setfName(temp.getString("key"));
                // Files get the fixed display state "下载" so they start in the downloadable state;
                // directory entries leave fState unset.
                file.setfState("下载");
                file.setIsDir(temp.getString("dir"));
            }
            fileList.add(file);
        }
        return fileList;
    }

    /**
     * Same entry mapping as parseDownloadFiles, but it leaves allDirectories untouched and can
     * pre-select entries. isCheck is a boxed Boolean, so passing null throws NullPointerException
     * on the first element; with an empty array it returns an empty list without unboxing.
     */
    public static List<TaskDown> parseDownloadFilesChecked(
            JSONArray jsonArray, Boolean isCheck) throws JSONException {
        List<TaskDown> fileList = new ArrayList<TaskDown>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            TaskDown file = new TaskDown();
            // The logic is inverted: entries are marked checked when isCheck is false. When
            // isCheck is true, the field keeps whatever default TaskDown gives it.
            if (!isCheck) {
                file.isCheck = true;
            }
            if (temp.getString("dir").equals("true")) {
                file.setfName(temp.getString("key"));
                file.setIsDir(temp.getString("dir"));
            } else {
                file.setfSize(temp.getString("sizeValue"));
                file.setfName(temp.getString("key"));
                file.setfState("下载");
                file.setIsDir(temp.getString("dir"));
            }
            fileList.add(file);
        }
        return fileList;
    }

    /**
     * Builds Articles with their label list and issue time. Every entry needs a "labelList" array,
     * even an empty one, and a numeric "issueTime" read as a long.
     */
    public static List<Article> parseArticles(
            JSONArray jsonArray) throws JSONException {
        List<Article> articleList = new ArrayList<Article>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            Article article = new Article();
            article.setaUuid(temp.getString("rUuid"));
            article.setaId(temp.getString("id"));
            article.setaTitle(temp.getString("title"));
            article.setaContent(temp.getString("content"));
            article.setaImg(temp.getString("imageUrl"));
            List<String> list = new ArrayList<String>();
            JSONArray jsonArray2 = temp.getJSONArray("labelList");
            // Each label is cast to String, so a label that is a JSON number or object throws
            // ClassCastException, not JSONException.
            for (int j = 0; j < jsonArray2.length(); j++)
                list.add((String) jsonArray2.get(j));

            article.setLabelList(list);
            article.setIssueTime(temp.getLong("issueTime"));
            articleList.add(article);
        }
        return articleList;
    }

    /**
     * Reads coupon listings whose data is split over "couponBase" and "otherInfo.couponDetail".
     * The coupon type cType decides which money keys are read from the detail object. The
     * couponDetail object is required for every type, because couponIntro is always read from it.
     */
    public static List<TicketEntity> parseTickets(
            JSONArray jsonArray) throws JSONException {
        List<TicketEntity> ticketList = new ArrayList<TicketEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            TicketEntity ticket = new TicketEntity();
            JSONObject temp = (JSONObject) jsonArray.get(i);
            JSONObject couponBase = temp.getJSONObject("couponBase");
            JSONObject otherInfo = temp.getJSONObject("otherInfo");
            // The detail object is nested one level deeper here than in parseTicketsWithReceipts,
            // where couponDetail sits directly on the entry.
            JSONObject couponDetail = otherInfo.getJSONObject("couponDetail");
            ticket.setTicketType(couponBase.getInt("cType"));
            ticket.setTypeName(couponBase.getString("typeName"));
            ticket.setTicketName(couponBase.getString("cName"));
            ticket.setId(couponBase.getInt("id"));
            ticket.setTicketUuid(couponBase.getString("uuid"));
            // Types 1 and 2 skip every money field, so those tickets keep the TicketEntity
            // defaults for ticket money, real money and reward rate.
            if (couponBase.getInt("cType") != 2 && couponBase.getInt("cType") != 1) {
                if (couponBase.getInt("cType") == 10) {
                    ticket.setTicketMoney(couponDetail.getDouble("couponRechargeAmount"));
                    ticket.setCouponRewardRate(couponDetail.getDouble("couponRewardRate"));
                    ticket.setRealMoney(couponDetail.getString("paidInPrice"));
                } else if (couponBase.getInt("cType") == 11) {
                    ticket.setRealMoney(couponDetail.getString("paidInPrice"));
                    ticket.setTicketMoney(couponDetail.getDouble("couponRechargeAmount"));
                    ticket.setCouponRewardRate(couponDetail.getDouble("couponRewardRate"));
                } else if (couponBase.getInt("cType") == 12) {
                    ticket.setTicketMoney(couponDetail.getDouble("couponRechargeAmountMin"));
                    ticket.setCouponRewardRate(couponDetail.getDouble("couponRewardRate"));
                    ticket.setRealMoney(couponDetail.getString("couponRewardPercentage"));
                } else {
                    ticket.setTicketMoney(couponDetail.getDouble("couponPrice"));
                    ticket.setRealMoney(couponDetail.getString("paidInPrice"));
                }
            }
            // Read for every type, including 1 and 2, so a coupon lacking "couponIntro" fails the
            // whole list.
            ticket.setTicketIntroduce(couponDetail.getString("couponIntro"));
            ticketList.add(ticket);
        }
        return ticketList;
    }

    /**
     * Parses coupons the user has received, combining "couponBase", "couponReceiveRecord" and a
     * top-level "couponDetail". The validity window and money fields come from a per-type switch
     * over cType values 1 to 12.
     */
    public static List<TicketEntity> parseTicketsWithReceipts(
            JSONArray jsonArray) throws JSONException {
        List<TicketEntity> ticketList = new ArrayList<TicketEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            TicketEntity ticket = new TicketEntity();
            JSONObject temp = (JSONObject) jsonArray.get(i);
            JSONObject couponBase = temp.getJSONObject("couponBase");
            // The receive record must be present for every type, because the user coupon UUID is
            // read from it before the switch. Types 1 to 4 also take their validity times from it.
            JSONObject couponReceiveRecord = temp
                    .getJSONObject("couponReceiveRecord");
            JSONObject couponDetail = temp.getJSONObject("couponDetail");
            ticket.setTicketType(couponBase.getInt("cType"));
            ticket.setTypeName(couponBase.getString("typeName"));
            ticket.setTicketName(couponBase.getString("cName"));
            ticket.setTicketNewName(couponBase.getString("cNewName"));
            ticket.setId(couponBase.getInt("id"));
            ticket.setTicketUuid(couponBase.getString("uuid"));
            ticket.setTobeUsedTicketUuid(couponReceiveRecord
                    .getString("userCouponUuid"));
            // For types 1 to 4 the start and end times come from the user's receive record. For
            // types 5 to 12 they come from the coupon detail's own usage window.
            switch (couponBase.getInt("cType")) {
                // Types 1 and 2 set only the validity window. Their money fields keep the
                // TicketEntity defaults.
                case 1:
                    ticket.setStartTime(couponReceiveRecord
                            .getLong("userCouponUsageStartTime"));
                    ticket.setEndTime(couponReceiveRecord
                            .getLong("userCouponUsageEndTime"));
                    break;
                case 2:
                    ticket.setStartTime(couponReceiveRecord
                            .getLong("userCouponUsageStartTime"));
                    ticket.setEndTime(couponReceiveRecord
                            .getLong("userCouponUsageEndTime"));
                    break;
                case 3:
                    ticket.setStartTime(couponReceiveRecord
                            .getLong("userCouponUsageStartTime"));
                    ticket.setEndTime(couponReceiveRecord
                            .getLong("userCouponUsageEndTime"));
                    ticket.setGoodsMoney(couponDetail.getDouble("goodsPrice"));
                    ticket.setTicketMoney(couponDetail.getDouble("couponPrice"));
                    ticket.setRealMoney(couponDetail.getString("paidInPrice"));
                    break;
                // Types 4, 5 and 7 put the "goodsPrice" string into realMoney, while type 3 uses
                // "paidInPrice" for it.
                case 4:
                    ticket.setStartTime(couponReceiveRecord
                            .getLong("userCouponUsageStartTime"));
                    ticket.setEndTime(couponReceiveRecord
                            .getLong("userCouponUsageEndTime"));
                    ticket.setGoodsMoney(couponDetail.getDouble("goodsPrice"));
                    ticket.setTicketMoney(couponDetail.getDouble("couponPrice"));
                    ticket.setRealMoney(couponDetail.getString("goodsPrice"));
                    break;
                // From here on, the start and end times are read from couponDetail, so these types
                // need no usage times in the receive record.
                case 5:
                    ticket.setStartTime(couponDetail
                            .getLong("couponUsageStartTime"));
                    ticket.setEndTime(couponDetail
                            .getLong("couponUsageEndTime"));
                    ticket.setGoodsMoney(couponDetail.getDouble("goodsPrice"));
                    ticket.setTicketMoney(couponDetail.getDouble("couponPrice"));
                    ticket.setRealMoney(couponDetail.getString("goodsPrice"));
                    break;
                case 6:
                    ticket.setStartTime(couponDetail
                            .getLong("couponUsageStartTime"));
                    ticket.setEndTime(couponDetail
                            .getLong("couponUsageEndTime"));
                    ticket.setTicketMoney(couponDetail.getDouble("couponPrice"));
                    ticket.setRealMoney(couponDetail.getString("paidInPrice"));
                    break;
                case 7:
                    ticket.setStartTime(couponDetail
                            .getLong("couponUsageStartTime"));
                    ticket.setEndTime(couponDetail
                            .getLong("couponUsageEndTime"));
                    ticket.setGoodsMoney(couponDetail.getDouble("goodsPrice"));
                    ticket.setTicketMoney(couponDetail.getDouble("couponPrice"));
                    ticket.setRealMoney(couponDetail.getString("goodsPrice"));
                    break;
                case 8:
                    ticket.setStartTime(couponDetail
                            .getLong("couponUsageStartTime"));
                    ticket.setEndTime(couponDetail
                            .getLong("couponUsageEndTime"));
                    ticket.setGoodsMoney(couponDetail.getDouble("goodsPrice"));
                    ticket.setTicketMoney(couponDetail.getDouble("couponPrice"));
                    break;
                case 9:
                    ticket.setStartTime(couponDetail
                            .getLong("couponUsageStartTime"));
                    ticket.setEndTime(couponDetail
                            .getLong("couponUsageEndTime"));
                    ticket.setTicketMoney(couponDetail.getDouble("couponPrice"));
                    ticket.setGoodsMoney(couponDetail
                            .getDouble("actualChargePrice"));
                    ticket.setRealMoney(couponDetail.getString("paidInPrice"));
                    break;
                case 10:
                    ticket.setStartTime(couponDetail
                            .getLong("couponUsageStartTime"));
                    ticket.setEndTime(couponDetail
                            .getLong("couponUsageEndTime"));
                    ticket.setTicketMoney(couponDetail
                            .getDouble("couponRechargeAmount"));
                    ticket.setGoodsMoney(couponDetail
                            .getDouble("couponRechargeAmount"));
                    ticket.setCouponRewardRate(couponDetail
                            .getDouble("couponRewardRate"));
                    ticket.setRealMoney(couponDetail.getString("paidInPrice"));
                    break;
                case 11:
                    ticket.setStartTime(couponDetail
                            .getLong("couponUsageStartTime"));
                    ticket.setEndTime(couponDetail
                            .getLong("couponUsageEndTime"));
                    ticket.setTicketMoney(couponDetail
                            .getDouble("couponRechargeAmount"));
                    ticket.setGoodsMoney(couponDetail
                            .getDouble("couponRechargeAmount"));
                    ticket.setCouponRewardRate(couponDetail
                            .getDouble("couponRewardRate"));
                    ticket.setRealMoney(couponDetail.getString("paidInPrice"));
                    break;
                // Type 12 stores a range: the minimum recharge amount as ticket money, the maximum
                // as goods money, and the reward percentage string as realMoney.
                case 12:
                    ticket.setStartTime(couponDetail
                            .getLong("couponUsageStartTime"));
                    ticket.setEndTime(couponDetail
                            .getLong("couponUsageEndTime"));
                    ticket.setTicketMoney(couponDetail
                            .getDouble("couponRechargeAmountMin"));
                    ticket.setGoodsMoney(couponDetail
                            .getDouble("couponRechargeAmountMax"));
                    ticket.setCouponRewardRate(couponDetail
                            .getDouble("couponRewardRate"));
                    ticket.setRealMoney(couponDetail
                            .getString("couponRewardPercentage"));
                    break;
                // Any cType outside 1 to 12 throws IllegalArgumentException. It is unchecked and
                // not a JSONException, so a caller that catches only JSONException does not catch
                // it, and the whole list is lost.
                default:
                    throw new IllegalArgumentException("Known coupon type:"
                            + couponBase.getInt("cType"));
            }
            // Reached only after a matching case, so every accepted coupon type must supply
            // "couponIntro".
            ticket.setTicketIntroduce(couponDetail.getString("couponIntro"));
            ticketList.add(ticket);
        }
        return ticketList;
    }

    /**
     * Maps trade records into TransactionDetailEntity: trade id, type, time and description as
     * strings, and the deal amount as a double.
     */
    public static List<TransactionDetailEntity> parseTransactionDetails(
            JSONArray jsonArray) throws JSONException {
        JSONObject temp;
        List<TransactionDetailEntity> list = new ArrayList<TransactionDetailEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            temp = (JSONObject) jsonArray.get(i);
            TransactionDetailEntity tranDetailEntity = new TransactionDetailEntity();
            tranDetailEntity.setTid(temp.getString("tradeId"));
            tranDetailEntity.setRenderTtype(temp.getString("tradeType"));
            tranDetailEntity.setRenderTime(temp.getString("tradeTime"));
            tranDetailEntity.setTdMoney(temp.getDouble("dealAmount"));
            tranDetailEntity.setRenderTNote(temp.getString("tradeDesc"));
            list.add(tranDetailEntity);
        }
        return list;
    }

    /**
     * Reuses TransactionDetailEntity for another record shape, filling the number, state,
     * category, money and a long time. The fields set by parseTransactionDetails stay unset here.
     */
    public static List<TransactionDetailEntity> parseTransactionRecords(
            JSONArray jsonArray) throws JSONException {
        List<TransactionDetailEntity> list = new ArrayList<TransactionDetailEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);

            TransactionDetailEntity tranEntity = new TransactionDetailEntity();
            tranEntity.setTdNum(temp.getString("id"));
            tranEntity.setTdState(temp.getString("state"));
            tranEntity.setTdCategory(temp.getString("category"));
            tranEntity.setTdMoney(temp.getDouble("price"));
            tranEntity.setTdTime(temp.getLong("time"));
            list.add(tranEntity);
        }
        return list;
    }

    /**
     * Copies user messages directly; the isDelete and isRead flags are read as ints, so they must
     * be numbers or numeric strings.
     */
    public static List<UserMsgEntity> parseUserMessages(
            JSONArray jsonArray) throws JSONException {
        List<UserMsgEntity> list = new ArrayList<UserMsgEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            UserMsgEntity userMsgEntity = new UserMsgEntity();
            userMsgEntity.setId(temp.getString("id"));
            userMsgEntity.setCreateTime(temp.getString("createTime"));
            userMsgEntity.setContent(temp.getString("content"));
            userMsgEntity.setIsDelete(temp.getInt("isDelete"));
            userMsgEntity.setIsRead(temp.getInt("isRead"));
            userMsgEntity.setType(temp.getString("type"));
            list.add(userMsgEntity);
        }
        return list;
    }

    /**
     * Differs from parseUserMessages by also reading "reply", and by taking the displayed time
     * from a different key.
     */
    public static List<UserMsgEntity> parseUserMessagesWithReply(
            JSONArray jsonArray) throws JSONException {
        List<UserMsgEntity> list = new ArrayList<UserMsgEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            UserMsgEntity userMsg = new UserMsgEntity();
            userMsg.setId(temp.getString("id"));
            // The createTime field receives the server's "updateTime", so these messages show
            // their last update time rather than their creation time.
            userMsg.setCreateTime(temp.getString("updateTime"));
            userMsg.setContent(temp.getString("content"));
            userMsg.setIsDelete(temp.getInt("isDelete"));
            userMsg.setIsRead(temp.getInt("isRead"));
            userMsg.setType(temp.getString("type"));
            userMsg.setReply(temp.getString("reply"));

            list.add(userMsg);
        }
        return list;
    }

    /**
     * Builds lucky-draw entries; the isOver argument decides whether the reward name is read. Any
     * value other than 1 leaves rewardName unset, and the payload then needs no "rewardName" key.
     */
    public static List<LuckyEntity> parseLuckyEntries(
            JSONArray jsonArray, int isOver) throws JSONException {
        List<LuckyEntity> luckyList = new ArrayList<LuckyEntity>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            LuckyEntity luckyEntry = new LuckyEntity();
            luckyEntry.setComment(temp.getString("comment"));
            luckyEntry.setCreateTime(temp.getLong("createTime"));
            luckyEntry.setDescription(temp.getString("description"));
            // Only an exact 1 enables the read; for example, isOver of 2 behaves the same as 0.
            if (isOver == 1) {
                luckyEntry.setRewardName(temp.getString("rewardName"));
            }
            luckyEntry.setUserName(temp.getString("userName"));
            luckyEntry.setUpdateTime(temp.getString("updateTime"));
            luckyEntry.setId(temp.getInt("id"));
            luckyEntry.setRewardId(temp.getInt("rewardId"));
            luckyList.add(luckyEntry);
        }
        return luckyList;
    }

    /**
     * Builds ads from "advertisementBase" and "otherInfo", then keeps only the ads whose
     * visibility window contains the current time. Dropped entries are still parsed in full, so
     * they must be well formed too.
     */
    public static List<AdEntity> parseAds(
            JSONArray jsonArray) throws JSONException {
        List<AdEntity> ads = new ArrayList<AdEntity>();
        List<Integer> adIds = new ArrayList<Integer>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            JSONObject otherInfo = temp.getJSONObject("otherInfo");
            JSONObject adBase = temp.getJSONObject("advertisementBase");
            AdEntity ad = new AdEntity();
            ad.setId(adBase.getInt("id"));
            ad.setName(adBase.getString("adName"));
            ad.setImgUrl(otherInfo.getString("imageUrl"));
            ad.setAdUrl(adBase.getString("adTargetUrl"));
            ad.setDispSec(adBase.getInt("adShowDuration"));
            ad.seteTime(adBase.getLong("adVisibleEndTime"));
            ad.setsTime(adBase.getLong("adVisibleStartTime"));
            ad.setMd5Str(otherInfo.getString("imageMd5"));
            ad.setComment(adBase.getString("comment"));
            // An empty comment is replaced by the literal string "comment", so the stored comment
            // is never the empty string.
            if (adBase.getString("comment").equals("")) {
                ad.setComment("comment");
            } else {
                ad.setComment(adBase.getString("comment"));
            }
            // Both bounds are strict. With a start of 1000 and an end of 2000, an ad is kept at a
            // current time of 1500 but dropped at exactly 1000 or 2000. The clock is read twice,
            // so the two checks can see slightly different times.
            if (adBase.getLong("adVisibleStartTime") < System
                    .currentTimeMillis()
                    && System.currentTimeMillis() < adBase
                    .getLong("adVisibleEndTime")) {
                ads.add(ad);
                adIds.add(ad.getId());
            }
        }
        return ads;
    }

    /**
     * Copies invoice application records into BillRecordEntity, reading every field, amounts and
     * time included, with getString, so the values are stored as text.
     */
    public static List<BillRecordEntity> parseBillRecords(
            JSONArray jsonArray) throws JSONException {
        List<BillRecordEntity> bills = new ArrayList<BillRecordEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            BillRecordEntity bill = new BillRecordEntity();
            bill.setIsPaper(temp.getString("isPaper"));
            bill.setOrderAmount(temp.getString("orderAmount"));
            bill.setOrders(temp.getString("orders"));
            bill.setInvoiceAmount(temp.getString("invoiceAmount"));
            bill.setInvoiceId(temp.getString("invoiceId"));
            bill.setDetails(temp.getString("details"));
            bill.setState(temp.getString("state"));
            bill.setApplyTime(temp.getString("applyTime"));
            bill.setInvoiceTitle(temp.getString("invoiceTitle"));
            bills.add(bill);
        }
        return bills;
    }

    /**
     * Builds chat messages tagged "CHAT". The text comes from the "msg" key, not "content" as in
     * the notification and general message parsers.
     */
    public static List<Msg> parseChatMessages(
            JSONArray jsonArray) throws JSONException {
        Msg msg;
        List<Msg> msgList = new ArrayList<Msg>();
        List<Integer> idList = new ArrayList<Integer>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            msg = new Msg();
            msg.setType("CHAT");
            msg.setId(temp.getString("id"));
            msg.setContent(temp.getString("msg"));
            msg.setUrl(temp.getString("url"));
            msg.setTime(temp.getString("time"));
            msgList.add(msg);
        }
        return msgList;
    }

    /**
     * Maps used-voucher records into ChitEntity. The submit time is read as a long and converted
     * to text by AppDataUtils.formatDateTimeSlash before being stored.
     */
    public static List<ChitEntity> parseChitUsed(
            JSONArray jsonArray) throws JSONException {
        JSONObject temp;
        List<ChitEntity> chitUseEntities = new ArrayList<ChitEntity>();

        for (int i = 0; i < jsonArray.length(); i++) {
            temp = (JSONObject) jsonArray.get(i);
            ChitEntity chitUseEntity = new ChitEntity();
            chitUseEntity.setChitUsecost(temp.getString("t_sum"));
            chitUseEntity.setChitUseName(temp.getString("uj_name"));
            // The conversion happens during parsing, so the entity keeps only the formatted string
            // and never the original long.
            chitUseEntity.setChitUseTime(AppDataUtils
                    .formatDateTimeSlash(temp
                            .getLong("uj_sub_time")));
            chitUseEntities.add(chitUseEntity);
        }
        return chitUseEntities;
    }

    /**
     * Maps voucher records into ChitEntity, with remaining amount, id, scope, type, sum and remark
     * kept as strings.
     */
    public static List<ChitEntity> parseChits(
            JSONArray jsonArray) throws JSONException {
        ChitEntity chitEntity;
        JSONObject temp;
        List<ChitEntity> chitEntities = new ArrayList<ChitEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            temp = (JSONObject) jsonArray.get(i);
            chitEntity = new ChitEntity();
            chitEntity.setChitMoney(temp.getString("remaining"));
            chitEntity.setcId(temp.getString("cid"));
            chitEntity.setApplyRange(temp.getString("scope"));
            // Both "start" and "end" must be numeric, because getLong throws on other values. They
            // are stored only as strings formatted by AppDataUtils.formatDate.
            chitEntity.setActiveTime(AppDataUtils.formatDate(temp
                    .getLong("start")));
            chitEntity.setDeadTime(AppDataUtils.formatDate(temp.getLong("end")));
            chitEntity.setChitType(temp.getString("type"));
            chitEntity.setChitSum(temp.getString("sum"));
            chitEntity.setRemark(temp.getString("remark"));
            chitEntities.add(chitEntity);
        }
        return chitEntities;
    }

    /**
     * Builds course list items in which the shown price is the discounted one when a discount
     * applies.
     */
    public static List<Course> parseCourses(
            JSONArray jsonArray) throws JSONException {
        List<Course> courseList = new ArrayList<Course>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            Course course = new Course();
            course.setcId(temp.getString("cid"));
            course.setcName(temp.getString("className"));
            course.setIsOnline(temp.getString("online"));
            course.setcImg(temp.getString("cover"));
            course.setcPrice(temp.getString("price"));
            course.setIsOfficial(temp.getInt("isOfficial"));
            // The condition evaluates "isDiscount" first, so that key is required even for offline
            // courses. The price is replaced only when isDiscount is 1 and online is exactly "1".
            // For example, price "100" with realPrice "80", isDiscount 1 and online "1" stores
            // "80"; with online "0" the price stays "100".
            if (temp.getInt("isDiscount") == 1
                    && temp.getString("online").equals("1"))
                course.setcPrice(temp.getString("realPrice"));
            courseList.add(course);
        }
        return courseList;
    }

    /**
     * Maps the lessons of one course into Course objects, keeping only title, free-trial flag,
     * duration and video id. The course-level fields are left unset.
     */
    public static List<Course> parseCourseLessons(
            JSONArray jsonArray) throws JSONException {
        List<Course> courseList = new ArrayList<Course>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            Course course = new Course();
            course.setCourseCTitle(temp.getString("title"));
            course.setCourseCIsTry(temp.getString("isfree"));
            course.setCourseCTime(temp.getString("duration"));
            course.setVideoId(temp.getString("videoId"));
            courseList.add(course);
        }
        return courseList;
    }

    /**
     * Always stores "realPrice" as the course price, whatever the discount or online state, so
     * every entry must have that key.
     */
    public static List<Course> parseCoursesWithRealPrice(
            JSONArray jsonArray) throws JSONException {
        List<Course> courseList = new ArrayList<Course>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            Course course = new Course();
            course.setcId(temp.getString("cid"));
            course.setcName(temp.getString("className"));
            course.setIsOnline(temp.getString("online"));
            course.setcImg(temp.getString("cover"));
            course.setcPrice(temp.getString("realPrice"));
            courseList.add(course);
        }
        return courseList;
    }

    /**
     * Maps course orders into the order-specific Course fields; "orderId" is stored through
     * setCourseOmark.
     */
    public static List<Course> parseCourseOrders(
            JSONArray jsonArray) throws JSONException {
        List<Course> courseList = new ArrayList<Course>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            Course course = new Course();
            course.setcId(temp.getString("cid"));
            course.setCourseOimg(temp.getString("cover"));
            course.setCourseOname(temp.getString("courseName"));
            course.setCourseOmoney(temp.getString("price"));
            course.setIsOnline(temp.getString("online"));
            course.setCourseOtime(temp.getString("createTime"));
            course.setCourseOmark(temp.getString("orderId"));
            courseList.add(course);
        }
        return courseList;
    }

    /**
     * Maps design items, reading id and favor as ints and width and height as doubles.
     */
    public static List<DesignEntity> parseDesignEntities(
            JSONArray jsonArray) throws JSONException {
        List<DesignEntity> designEntityList = new ArrayList<DesignEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            DesignEntity designEntity = new DesignEntity();
            designEntity.setId(temp.getInt("id"));
            designEntity.setImgPath(temp.getString("path"));
            designEntity.setFavor(temp.getInt("favor"));
            designEntity.setUuid(temp.getString("uuid"));
            designEntity.setWidth(temp.getDouble("width"));
            designEntity.setHeight(temp.getDouble("height"));
            designEntity.setTitle(temp.getString("title"));
            designEntity.setTags(temp.getString("tags"));
            designEntityList.add(designEntity);
        }
        return designEntityList;
    }

    /**
     * Reads the same keys into the same DesignEntity fields as parseDesignEntities, so both
     * produce equal lists for the same input.
     */
    public static List<DesignEntity> parseDesignEntries(
            JSONArray jsonArray) throws JSONException {
        List<DesignEntity> designs = new ArrayList<DesignEntity>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            DesignEntity de = new DesignEntity();
            de.setId(temp.getInt("id"));
            de.setImgPath(temp.getString("path"));
            de.setFavor(temp.getInt("favor"));
            de.setUuid(temp.getString("uuid"));
            de.setWidth(temp.getDouble("width"));
            de.setHeight(temp.getDouble("height"));
            de.setTitle(temp.getString("title"));
            de.setTags(temp.getString("tags"));
            designs.add(de);
        }
        return designs;
    }

    /**
     * Maps invoiceable orders: the amounts are doubles, and the canInvoice and mustChoice flags
     * are ints.
     */
    public static List<InvoiceEntity> parseInvoices(
            JSONArray jsonArray) throws JSONException {
        List<InvoiceEntity> invoices = new ArrayList<InvoiceEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            InvoiceEntity invoice = new InvoiceEntity();
            invoice.setId(temp.getInt("id"));
            invoice.setDealAmount(temp.getDouble("dealAmount"));
            invoice.setInvoiceAmount(temp.getDouble("invoiceAmount"));
            invoice.setOrderId(temp.getString("orderId"));
            invoice.setState(temp.getString("state"));
            invoice.setTradeType(temp.getString("tradeType"));
            invoice.setCreateTime(temp.getString("createTime"));
            invoice.setCanInvoice(temp.getInt("canInvoice"));
            invoice.setMustChoice(temp.getInt("mustChoice"));
            invoices.add(invoice);
        }
        return invoices;
    }

    /**
     * Reads recipient contact records into InvoiceHeadEntity. The record's "id" is stored through
     * setEmailId rather than setId, so the plain id field stays unset.
     */
    public static List<InvoiceHeadEntity> parseInvoiceHeads(
            JSONArray jsonArray) throws JSONException {
        List<InvoiceHeadEntity> invoiceHeads = new ArrayList<InvoiceHeadEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            InvoiceHeadEntity invoiceHead = new InvoiceHeadEntity();
            invoiceHead.setEmailId(temp.getInt("id"));
            invoiceHead.setEmail(temp.getString("email"));
            invoiceHead.setRecipientName(temp.getString("recipientName"));
            invoiceHead.setRecipientPhone(temp.getString("recipientPhone"));
            invoiceHeads.add(invoiceHead);
        }
        return invoiceHeads;
    }

    /**
     * Reads invoice title records with company and bank details. The type argument decides whether
     * the paper or special flag is read, and each result is marked as not deleted.
     */
    public static List<InvoiceHeadEntity> parseInvoiceHeadsByType(
            JSONArray jsonArray, int type) throws JSONException {
        List<InvoiceHeadEntity> invoiceHeads = new ArrayList<InvoiceHeadEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            InvoiceHeadEntity invoiceHead = new InvoiceHeadEntity();
            invoiceHead.setId(temp.getInt("id"));
            invoiceHead.setBank(temp.getString("bank"));
            invoiceHead.setBankCount(temp.getString("bankCount"));
            invoiceHead.setIdentifyNumber(temp.getString("identifyNumber"));
            invoiceHead.setInvoiceTitle(temp.getString("invoiceTitle"));
            invoiceHead.setRegAddress(temp.getString("regAddress"));
            invoiceHead.setRegPhone(temp.getString("regPhone"));
            // Only type 1 reads "isSpecial", storing it as isPaper; other types need no such key
            // and leave isPaper unset.
            if (type == 1) {
                invoiceHead.setIsPaper(temp.getInt("isSpecial"));
            }
            // isDelete is forced to 0 on every entry instead of being read from the payload.
            invoiceHead.setIsDelete(0);
            invoiceHeads.add(invoiceHead);
        }
        return invoiceHeads;
    }

    /**
     * Maps the viewing progress of courses, keeping the viewed count and total count as strings.
     */
    public static List<Course> parseCourseStats(
            JSONArray jsonArray) throws JSONException {
        List<Course> courseList = new ArrayList<Course>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            Course course = new Course();
            course.setcId(temp.getString("cid"));
            course.setCourseLimg(temp.getString("cover"));
            course.setCourseLname(temp.getString("className"));
            course.setCourseLseeNum(temp.getString("seeNum"));
            course.setCourseLallNum(temp.getString("allNum"));
            courseList.add(course);
        }
        return courseList;
    }

    /**
     * Uses the same price rule as parseCourses, with realPrice replacing price only when
     * isDiscount is 1 and online is "1". It does not read or require "isOfficial".
     */
    public static List<Course> parseDiscountedCourses(
            JSONArray jsonArray) throws JSONException {
        List<Course> courseList = new ArrayList<Course>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            Course course = new Course();
            course.setcId(temp.getString("cid"));
            course.setcName(temp.getString("className"));
            course.setIsOnline(temp.getString("online"));
            course.setcImg(temp.getString("cover"));
            course.setcPrice(temp.getString("price"));
            if (temp.getInt("isDiscount") == 1
                    && temp.getString("online").equals("1"))
                course.setcPrice(temp.getString("realPrice"));
            courseList.add(course);
        }
        return courseList;
    }

    /**
     * Builds model items priced by "discountPrice" and read from "imagePath". Unlike
     * parseModelsWithRate, no scaling is applied.
     */
    public static List<NewModel> parseDiscountedModels(
            JSONArray jsonArray) throws JSONException {
        List<NewModel> models = new ArrayList<NewModel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            NewModel model = new NewModel();
            model.setmName(temp.getString("title"));
            model.setmId(temp.getLong("id"));
            model.setmUuid(temp.getString("uuid"));
            model.setmImg(temp.getString("imagePath"));
            model.setIsVip(temp.getString("vip"));
            // The discounted price is stored as mPrice directly, so the entity holds no separate
            // original price.
            model.setmPrice(temp.getDouble("discountPrice"));
            model.setAuthor(temp.getString("author"));
            models.add(model);
        }
        return models;
    }

    /**
     * Minimal model mapping: title, id, uuid, image path and price. VIP status and author are not
     * read.
     */
    public static List<NewModel> parseModels(JSONArray jsonArray)
            throws JSONException {
        List<NewModel> models = new ArrayList<NewModel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);

            NewModel model = new NewModel();
            model.setmName(temp.getString("title"));
            model.setmId(temp.getLong("id"));
            model.setmUuid(temp.getString("uuid"));
            model.setmImg(temp.getString("path"));
            model.setmPrice(temp.getDouble("price"));
            models.add(model);
        }
        return models;
    }

    /**
     * Maps model favourite folders: folder id, name, cover path, owner name, model count and
     * category.
     */
    public static List<ModelFile> parseModelFiles(
            JSONArray jsonArray) throws JSONException {
        List<ModelFile> modelFiles = new ArrayList<ModelFile>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            ModelFile modelFile = new ModelFile();
            modelFile.setFileId(temp.getString("id"));
            modelFile.setFileName(temp.getString("favoritesName"));
            modelFile.setBgImgPath(temp.getString("path"));
            modelFile.setUsername(temp.getString("userName"));
            modelFile.setModelNum(temp.getInt("number"));
            modelFile.setCategory(temp.getInt("category"));
            modelFiles.add(modelFile);
        }
        return modelFiles;
    }

    /**
     * Maps recharge options, reading the amount, discount rate and discount value as doubles and
     * the type as an int.
     */
    public static List<Money> parseMoneyRecords(
            JSONArray jsonArray) throws JSONException {
        List<Money> moneyRecords = new ArrayList<Money>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            Money money = new Money();
            money.setId(temp.getLong("id"));
            money.setAmount(temp.getDouble("amount"));
            money.setDiscountRate(temp.getDouble("discountRate"));
            money.setDiscounts(temp.getDouble("discounts"));
            money.setDescription(temp.getString("description"));
            money.setType(temp.getInt("type"));
            moneyRecords.add(money);
        }
        return moneyRecords;
    }

    /**
     * Builds general messages tagged "MSG". These carry a title and image in addition to the
     * content, url and time that the notification and chat parsers read.
     */
    public static List<Msg> parseMessages(JSONArray jsonArray)
            throws JSONException {
        Msg msg;
        List<Msg> msgList = new ArrayList<Msg>();
        List<Integer> idList = new ArrayList<Integer>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            msg = new Msg();
            // The "MSG" tag is set before the fields are read, and each entry needs all six keys.
            msg.setType("MSG");
            msg.setId(temp.getString("id"));
            msg.setTitle(temp.getString("title"));
            msg.setContent(temp.getString("content"));
            msg.setImg(temp.getString("img"));
            msg.setUrl(temp.getString("url"));
            msg.setTime(temp.getString("time"));
            msgList.add(msg);
        }
        return msgList;
    }

    /**
     * Both "price" and "realPrice" are stored. Courses that are not online are marked as not
     * discounted.
     */
    public static List<Course> parseCoursesWithDiscount(
            JSONArray jsonArray) throws JSONException {
        // Unlike parseCourses, the price stays "price" and the discounted price is kept
        // separately, so both can be shown. The "realPrice" key is needed for every entry.
        List<Course> courseList = new ArrayList<Course>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            Course course = new Course();
            course.setcId(temp.getString("cid"));
            course.setcName(temp.getString("className"));
            course.setIsOnline(temp.getString("online"));
            course.setcImg(temp.getString("cover"));
            course.setcPrice(temp.getString("price"));
            // "isDiscount" is read only for online courses, so offline entries may omit it and are
            // stored with isDiscount 0.
            if (temp.getString("online").equals("1"))
                course.setIsDiscount(temp.getInt("isDiscount"));
            else
                course.setIsDiscount(0);
            course.setcDiscountPrice(temp.getString("realPrice"));
            courseList.add(course);
        }
        return courseList;
    }

    /**
     * Builds model items from "modelPrice", scaled by rate. For example, modelPrice 50.0 with rate
     * 0.5 stores 25.0.
     */
    public static List<NewModel> parseModelsWithRate(
            JSONArray jsonArray, double rate) throws JSONException {
        List<NewModel> models = new ArrayList<NewModel>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            NewModel model = new NewModel();
            model.setmName(temp.getString("title"));
            model.setmId(temp.getLong("id"));
            model.setmUuid(temp.getString("uuid"));
            model.setmImg(temp.getString("imagePath"));
            model.setIsVip(temp.getString("vip"));
            // The scaling happens before the setter, so the unscaled price is not kept on the
            // model.
            model.setmPrice(temp.getDouble("modelPrice")*rate);
            models.add(model);
        }
        return models;
    }

    /**
     * Builds article messages from three nested objects: the issue time, the content and the
     * article. Unlike the other Msg parsers, it sets no type tag.
     */
    public static List<Msg> parseArticleMessages(
            JSONArray jsonArray) throws JSONException {
        Msg msg;
        List<Msg> msgList = new ArrayList<Msg>();
        for (int i = 0; i < jsonArray.length(); i++) {
            msg = new Msg();
            JSONObject temp = (JSONObject) jsonArray.get(i);
            // All three nested objects must be present for each entry, because each getJSONObject
            // throws when its key is missing.
            JSONObject time = temp.getJSONObject("articleIssueTime");
            JSONObject content = temp.getJSONObject("articleContent");
            JSONObject title = temp.getJSONObject("article");
            msg.setId(content.getString("id"));
            msg.setTitle(title.getString("title"));
            // The cover image path from the payload is appended to a fixed host prefix, so it must
            // be a path relative to that host.
            msg.setImg("https://news.example"
                    + temp.getString("articleCoverImageURL"));
            // Content type 1 links to the article page on the same host. Any other type uses the
            // content string itself as the URL.
            if (content.getInt("cType") == 1)
                msg.setUrl("https://news.example"
                        + temp.getString("articleURL"));
            else
                msg.setUrl(content.getString("content"));
            // The date is joined from its parts with dashes, and the parts are not padded: a month
            // of "3" stays "3", not "03".
            msg.setTime(time.getString("year") + "-" + time.getString("month")
                    + "-" + time.getString("day"));
            msgList.add(msg);
        }
        return msgList;
    }

    /**
     * Same field mapping as parseUserMessages, plus the caller's msgType copied onto every entry.
     * It lets one list mix messages fetched for different categories.
     */
    public static List<UserMsgEntity> parseUserMessagesByType(
            int msgType, JSONArray jsonArray) throws JSONException {
        List<UserMsgEntity> list = new ArrayList<UserMsgEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            UserMsgEntity userMsgEntity = new UserMsgEntity();
            userMsgEntity.setId(temp.getString("id"));
            userMsgEntity.setCreateTime(temp.getString("createTime"));
            userMsgEntity.setContent(temp.getString("content"));
            userMsgEntity.setIsDelete(temp.getInt("isDelete"));
            userMsgEntity.setIsRead(temp.getInt("isRead"));
            userMsgEntity.setType(temp.getString("type"));
            // msgType comes from the argument, not from the JSON, so the payload needs no key for
            // it.
            userMsgEntity.setMsgType(msgType);
            list.add(userMsgEntity);
        }
        return list;
    }

}
