package com.symerix.alerts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.R;

import java.util.List;

/**
 * Esta clase implementa un adaptador donde se renderizan alertas para el usuario
 */
class AlertsAdapter extends ArrayAdapter<Alert> {
    private final Context context;

    /**
     * Contruye el adaptador.
     *
     * @param context Contexto.
     * @param textViewResourceId Archivo de layout de fila.
     * @param objects Lista de alertas.
     */
    public AlertsAdapter(Context context, int textViewResourceId, List<Alert> objects) {
        // The resource id is not used for rows, because getView is overridden and inflates
        // row_alert itself.
        super(context, textViewResourceId, objects);
        this.context = context;
    }

    /**
     * Referencia a los widgets de las rows.
     */
    private static class ViewHolder {
        public ImageView imgView;
        public TextView titleView;
        public TextView msgView;
    }

    /**
     * Caches the row's child views in its tag so findViewById runs only once per row. A tag of any
     * other type is replaced.
     */
    private ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        ViewHolder viewHolder;

        if (null == tag || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.imgView = (ImageView) workingView.findViewById(R.id.img_row_alert);
            viewHolder.titleView = (TextView) workingView.findViewById(R.id.tv_row_alert_title);
            viewHolder.msgView = (TextView) workingView.findViewById(R.id.tv_row_alert_text);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    /**
     * Si hay una vista usamos esa, sino hacemos una "inflacion" del layout de fila.
     *
     * @param convertView Vista usada para inicializar.
     * @return Una vista de tipo alerta.
     */
    private View getWorkingView(View convertView) {
        // The workingView is basically just the row layout object
        // We will reuse it if not null, otherwise we have to inflate it
        View workingView = convertView;

        if (workingView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the row's top-level layout_ attributes are not applied, and the
            // ListView assigns its default row params.
            workingView = inflater.inflate(R.layout.row_alert, null);
        }

        return workingView;
    }

    /*
     * Este es nuestro getView(), que se apoya en sus ayudantes.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the current object we are working with
        View workingView = getWorkingView(convertView);

        // Get the actual view objects
        ViewHolder viewHolder = this.getViewHolder(workingView);

        // Title and text are rewritten on every call because rows are recycled between positions.
        Alert alert = this.getItem(position);

        viewHolder.titleView.setText(alert.getTitle());
        viewHolder.msgView.setText(alert.getText());

        // These type numbers must match the ones AlertsActivity creates. An unlisted type leaves
        // whatever icon the recycled row already showed.
        switch (alert.getType()) {
            case 0: // email
                viewHolder.imgView.setImageResource(R.drawable.alerta_email);
                break;

            case 2: // direccion
                viewHolder.imgView.setImageResource(R.drawable.alerta_direccion);
                break;

            case 1: // telefono
                viewHolder.imgView.setImageResource(R.drawable.alerta_telefono);
                break;

            case 3: // fecha de nacimiento
                viewHolder.imgView.setImageResource(R.drawable.alerta_cumpleanos);
                break;

            case 4: // pin de tarjeta
                viewHolder.imgView.setImageResource(R.drawable.alerta_pin_tarjeta);
                break;
        }

        // Return the working view the ListView will display
        return workingView;
    }
}
