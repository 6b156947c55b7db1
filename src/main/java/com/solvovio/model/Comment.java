package com.solvovio.model;

/**
 * Modello che rappresente il singolo commento all'interno di un {@link LocationPoint}
 *
 */

public class Comment {
    public int comment_id;                      //ID del commento
    public String username;                     //Nome dell'autore del commento
    public int location_id;                     //ID della location del commento
    public String comment;                      //Commento
    /**
     * The date stays a plain string; nothing in this model parses or checks its format.
     */
    public String comment_date;                 //Data del commento
}
