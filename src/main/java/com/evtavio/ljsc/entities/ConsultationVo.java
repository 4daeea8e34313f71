/*
 * Holds a question about a product, its answer, the product id and name, and a url.
 */
package com.evtavio.ljsc.entities;

public class ConsultationVo {
    public String ProductId;
    public String Name;
    public String Question;
    public String Url;
    public String Answer;
}
