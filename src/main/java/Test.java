/*
 * Shows one input dialog and discards whatever the user enters.
 */
import javax.swing.JOptionPane;

public class Test {

    public static void main(String[] args) {
    	JOptionPane.showInputDialog("Please input mark for test 1: ");
    }
}
