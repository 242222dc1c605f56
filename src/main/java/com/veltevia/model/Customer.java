package com.veltevia.model;

/**
 * Class that represents a customer.
 */
public class Customer implements Comparable<Customer> {
	/**
     * ID
     */
    public int id;
    
    /**
     * User ID
     */
    public int userId;
    
    /**
     * Name
     */
    public String name;
    
	/**
     * Cutover flag of the customer.
     */
    public boolean isCutover;
    
    @Override
    public String toString() {
    	// Text displays of a customer show its name.
    	return name;
    }

	@Override
	public int compareTo(Customer another) {
		// Names are compared ignoring case, so "abc" and "ABC" count as equal. The name must be
		// non-null.
		return name.compareToIgnoreCase(another.name);
	}
}
