package shoppinglist.com.einkaufsliste;

/**
 * This class is here only to trigger the generation of a DataBindingComponent.
 */
public class DataBindingTriggerClass {
}
