/*
 * Holds one payment record read from a JSON object and shows it in a view tree. setByJO fills the
 * fields, then updateUI writes them into whichever matching TextViews exist under the given root.
 * The two methods share only the fields, so updateUI shows whatever setByJO last set, or the
 * defaults (0 for ints, null for strings and hours) for keys never read.
 */
package com.android.spaqall;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class ConsMoney {
    int id;
    String time;
    int commission;
    /**
     * Boxed, so a missing or JSON-null hours value stays null and updateUI then shows the text
     * "null".
     */
    Double hours;
    int other;
    int NHI;
    int tax;
    int adjust;
    /**
     * Taken as sent; it is not computed here from the other amounts.
     */
    int total;
    int chatAmount;
    String createTime;
    String year;
    String month;
    String date;
    String account;
    String bankInfo;
    String adjustReason;
    String notes;

    /**
     * Each key is read in its own try block, so one bad value only logs its tag and the remaining
     * keys still load. isNull is true both for an absent key and for JSON null, and such keys
     * leave the field at its earlier value. For example, {"hours":7.5,"tax":null} sets hours to
     * 7.5 and leaves tax and every other field unchanged. A value of the wrong type, such as a
     * non-numeric string for an int, throws and is only logged.
     */
    void setByJO(JSONObject jo){
        try{
            if(!jo.isNull("id")){id  =jo.getInt("id");}}catch(Exception e){All.Logd("5017=>" + e.toString());}
        try{
            if(!jo.isNull("time")){time  =jo.getString("time");}}catch(Exception e){All.Logd("5017=>" + e.toString());}
        try{
            if(!jo.isNull("commission")){commission  =jo.getInt("commission");}}catch(Exception e){All.Logd("5017=>" + e.toString());}
        try{
            if(!jo.isNull("hours")){hours  =jo.getDouble("hours");}}catch(Exception e){All.Logd("7815=>" + e.toString());}
        try{
            if(!jo.isNull("other")){other  =jo.getInt("other");}}catch(Exception e){All.Logd("9912=>" + e.toString());}
        try{
            if(!jo.isNull("NHI")){NHI  =jo.getInt("NHI");}}catch(Exception e){All.Logd("7815=>" + e.toString());}
        try{
            if(!jo.isNull("tax")){tax  =jo.getInt("tax");}}catch(Exception e){All.Logd("7815=>" + e.toString());}
        try{
            if(!jo.isNull("adjust")){adjust  =jo.getInt("adjust");}}catch(Exception e){All.Logd("7815=>" + e.toString());}
        try{
            if(!jo.isNull("total")){total  =jo.getInt("total");}}catch(Exception e){All.Logd("7058=>" + e.toString());}
        try{
            if(!jo.isNull("chatAmount")){chatAmount  =jo.getInt("chatAmount");}}catch(Exception e){All.Logd("7058=>" + e.toString());}
        try{
            if(!jo.isNull("createTime")){createTime  =jo.getString("createTime");}}catch(Exception e){All.Logd("5788=>" + e.toString());}
        try{
            if(!jo.isNull("year")){year  =jo.getString("year");}}catch(Exception e){All.Logd("5788=>" + e.toString());}
        try{
            if(!jo.isNull("month")){month  =jo.getString("month");}}catch(Exception e){All.Logd("5788=>" + e.toString());}
        try{
            if(!jo.isNull("date")){date  =jo.getString("date");}}catch(Exception e){All.Logd("2004=>" + e.toString());}
        try{
            if(!jo.isNull("account")){account  =jo.getString("account");}}catch(Exception e){All.Logd("3963=>" + e.toString());}
        try{
            if(!jo.isNull("bankInfo")){bankInfo  =jo.getString("bankInfo");}}catch(Exception e){All.Logd("3963=>" + e.toString());}
        try{
            if(!jo.isNull("adjustReason")){adjustReason  =jo.getString("adjustReason");}}catch(Exception e){All.Logd("3963=>" + e.toString());}
        try{
            if(!jo.isNull("notes")){notes  =jo.getString("notes");}}catch(Exception e){All.Logd("3963=>" + e.toString());}
    }
    /**
     * Finds each TextView by id under dia_v and skips any that the layout lacks, so layouts that
     * show only some of the fields also work.
     */
    void updateUI (Context ct,View dia_v){
        TextView tv_cons_hours = (TextView) dia_v.findViewById(R.id.tv_consMoney_hours);
        TextView tv_consMoney_commission = (TextView) dia_v.findViewById(R.id.tv_consMoney_commission);
        TextView tv_consMoney_other = (TextView) dia_v.findViewById(R.id.tv_consMoney_other);
        TextView tv_consMoney_NHI = (TextView) dia_v.findViewById(R.id.tv_consMoney_NHI);
        TextView tv_consMoney_tax = (TextView) dia_v.findViewById(R.id.tv_consMoney_tax);
        TextView tv_consMoney_adjust = (TextView) dia_v.findViewById(R.id.tv_consMoney_adjust);
        TextView tv_consMoney_total = (TextView) dia_v.findViewById(R.id.tv_consMoney_total);
        TextView tv_consMoney_chatAmount = (TextView) dia_v.findViewById(R.id.tv_consMoney_chatAmount);
        TextView tv_consMoney_year = (TextView) dia_v.findViewById(R.id.tv_consMoney_year);
        TextView tv_consMoney_month = (TextView) dia_v.findViewById(R.id.tv_consMoney_month);
        TextView tv_consMoney_date = (TextView) dia_v.findViewById(R.id.tv_consMoney_date);
        TextView tv_consMoney_bankInfo = (TextView) dia_v.findViewById(R.id.tv_consMoney_bankInfo);
        TextView tv_consMoney_account = (TextView) dia_v.findViewById(R.id.tv_consMoney_account);
        TextView tv_consMoney_adjustReason = (TextView) dia_v.findViewById(R.id.tv_consMoney_adjustReason);
        TextView tv_consMoney_notes = (TextView) dia_v.findViewById(R.id.tv_consMoney_notes);
        // Numbers become text through concatenation with an empty string: a null hours gives
        // "null", and an int prints without grouping, e.g. 12500.
        if(tv_cons_hours!=null) {tv_cons_hours.setText(hours+"");}
        if(tv_consMoney_commission!=null) {tv_consMoney_commission.setText(commission+"");}
        if(tv_consMoney_other!=null) {tv_consMoney_other.setText(other+"");}
        if(tv_consMoney_NHI!=null) {tv_consMoney_NHI.setText(NHI+"");}
        if(tv_consMoney_tax!=null) {tv_consMoney_tax.setText(tax+"");}
        if(tv_consMoney_adjust!=null) {tv_consMoney_adjust.setText(adjust+"");}
        if(tv_consMoney_total!=null) {tv_consMoney_total.setText(total+"");}
        if(tv_consMoney_chatAmount!=null) {tv_consMoney_chatAmount.setText(chatAmount+"");}
        // String fields are passed as they stand, so a key that was never read leaves null here.
        if(tv_consMoney_year!=null) {tv_consMoney_year.setText(year);}
        if(tv_consMoney_month!=null) {tv_consMoney_month.setText(month);}
        if(tv_consMoney_date!=null) {tv_consMoney_date.setText(date);}
        if(tv_consMoney_bankInfo!=null) {tv_consMoney_bankInfo.setText(bankInfo);}
        if(tv_consMoney_account!=null) {tv_consMoney_account.setText(account);}
        if(tv_consMoney_adjustReason!=null) {tv_consMoney_adjustReason.setText(adjustReason);}
        if(tv_consMoney_notes!=null) {tv_consMoney_notes.setText(notes);}
    }
}
