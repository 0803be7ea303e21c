/*
 * Plain holder for one session row; every text field starts as an empty string.
 */
package com.ixdetix.wifi.auto.dp;

public class CustomeListClass {

    public String row_id="";
    public String NAME="";
    public String START_TIME="";
    public String END_TIME="";
    public String IP_ADDRESS="";
    public String DNS_ID="";
    public String STRENGTH="";

}
