/*
 * Describes one purchase request: product id, amount, free-form params, title, description, model
 * id and content type.
 */
package com.fensatec.pay;

public class FNOrderInfo
{
    public String Pid;
    public int Amount;
    public String Params;
    public String Title;
    public String Desc;
    public String MoldelId;
    public String ContentType;

    /**
     * FNOrderResult uses this as its placeholder before any payment starts, with every String
     * field null and Amount 0.
     */
    public FNOrderInfo(){

    }


    public FNOrderInfo(String pid,
                       int amount,
                       String params,
                       String title,
                       String desc,
                       String moldelId,
                       String contentType)
    {
        this.Pid = pid;
        this.Amount = amount;
        this.Params = params;
        this.Title = title;
        this.Desc = desc;
        this.MoldelId = moldelId;
        this.ContentType = contentType;
    }


    @Override
    public String toString()
    {
        // Amount is formatted with %d, and null strings print as null.
        return String.format("Pid:%s, Title:%s, Amount:%d, Desc:%s, Params:%s, ModelId:%s, ContentType:%s\n",Pid, Title, Amount,Desc,Params,MoldelId,ContentType);
    }
}
