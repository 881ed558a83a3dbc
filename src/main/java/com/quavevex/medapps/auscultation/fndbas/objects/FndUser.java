/*
 * Plain holder of one user's name, country, profession, email, hash and premium value. It is built
 * either empty and filled by setters, or in one call by the six-argument constructor.
 * RegistrationUtilDAO writes it to the registration table and reads it back.
 */
package com.quavevex.medapps.auscultation.fndbas.objects;

public class FndUser {



    private String firstname;
    private String lastname;
    private String country;
    private String profession;
    private String email;
    private String hash;
    private int premium;

    public FndUser(){

    }
    /**
     * premium is not a parameter, so it stays 0 until SetPremium is called.
     */
    public FndUser(String email, String first_name, String last_name, String country, String profession, String hash){
        this.email=email;
        this.firstname=first_name;
        this.lastname=last_name;
        this.country=country;
        this.profession=profession;
        this.hash=hash;
    }

    public String GetFirstName(){
        return firstname;
    }
    public String GetLastName(){return lastname;}
    public String GetCountry(){return country;}
    public String GetProfession(){return profession;}
    public String GetEmail(){return email;}
    public String GetHash(){return hash;}
    public int GetPremium(){return premium;}


    public void SetFirstName(String firstname){
        this.firstname=firstname;
    }
    public void SetLastName(String lastname){this.lastname=lastname;}
    public void SetCountry(String country){this.country=country;}
    public void SetProfession(String profession){this.profession=profession;}
    public void SetEmail(String email){this.email=email;}
    public void SetHASH(String hash){this.hash=hash;}
    public void SetPremium(int premium){this.premium=premium;}

    /**
     * Joins the first and last name with a space. Results of up to 26 characters are returned
     * whole, and longer ones are cut to their first 25: a 27-character name comes back as 25. A
     * null part appears as the text "null".
     */
    public String GetName(){

        String Name=GetFirstName()+" "+GetLastName();
        if(Name.length()<=26){
            return Name;
        }else{

            return (GetFirstName()+" "+GetLastName()).substring(0,25);
        }


    }


}
