/*
 * Mutable holder of the registration fields, either built empty and filled by setters or given all
 * its strings at once; premium stays 0 unless SetPremium is called.
 */
package com.quavevex.medapps.auscultation.objects;

/**
 * The registered user as the older screens keep it in medapps.db.
 */
public class User {

    private String firstName, lastName, gender, country, profession, email, mobile, hash;
    private int premium;

    /**
     * Leaves every string null until its setter runs.
     */
    public User() {
    }

    /**
     * All eight arguments are strings in field order, so arguments swapped by mistake still
     * compile and land in the wrong fields.
     */
    public User(String firstName, String lastName, String gender, String country, String profession,
                String email, String mobile, String hash) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.country = country;
        this.profession = profession;
        this.email = email;
        this.mobile = mobile;
        this.hash = hash;
    }

    public String GetFirstName() { return firstName; }
    public String GetLastName() { return lastName; }
    public String GetGender() { return gender; }
    public String GetCountry() { return country; }
    public String GetProfession() { return profession; }
    public String GetEmail() { return email; }
    public String GetMobile() { return mobile; }
    /**
     * Hash has no setter, so only the full constructor gives it a value; a User from the empty
     * constructor always returns null here.
     */
    public String GetHash() { return hash; }

    public void SetFirstName(String firstName) { this.firstName = firstName; }
    public void SetLastName(String lastName) { this.lastName = lastName; }
    public void SetGender(String gender) { this.gender = gender; }
    public void SetCountry(String country) { this.country = country; }
    public void SetProfession(String profession) { this.profession = profession; }
    public void SetEmail(String email) { this.email = email; }
    public void SetMobile(String mobile) { this.mobile = mobile; }
    public void SetPremium(int premium) { this.premium = premium; }
}
