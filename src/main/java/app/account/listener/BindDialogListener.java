package app.account.listener;

/**
 * The binding dialog as the receiver of a bind request's result; Dialog already has all it needs.
 */
public interface BindDialogListener {
}
