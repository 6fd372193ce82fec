package com.symerix.catalog.filters.advanced;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerix.R;

import java.util.List;

/**
 * Rows come in three kinds by getElementType: 0 is a category title, 1 is a plain separator, 2 is
 * a selectable option.
 */
class FilterSelectionsAdapter extends ArrayAdapter<FilterSelectionElement> {
    public FilterSelectionsAdapter(Context context, int resource, List<FilterSelectionElement> objects) {
        super(context, resource, objects);
    }
    /**
     * Cached in the row's tag so findViewById runs once per inflated row, not on every bind.
     */
    public static class ViewHolder {
        public TextView titleView; //Título del separador de categorías
        public LinearLayout elementLayout; //si NO es un separador este es el que se usa.
        public TextView elementView; //Nombre de la opción
        public ImageView imgSelectedView; //Imagen
        public View separatorView; //Separador de categorías simple
    }

    //general para un ViewHolder
    private ViewHolder getViewHolder(View workingView){
        //getTag retorna Object, hay que cast
        Object viewHolderObject = workingView.getTag();
        ViewHolder viewHolder;
        // Any other tag is replaced by a new holder.
        if ((null == viewHolderObject) || (!(viewHolderObject instanceof ViewHolder))) {
            //no se ha cargado
            viewHolder = new ViewHolder();
            viewHolder.titleView = workingView.findViewById(R.id.tv_row_option_filter_title);
            viewHolder.elementLayout = workingView.findViewById(R.id.layout_row_option_filter_element);
            viewHolder.elementView = workingView.findViewById(R.id.tv_row_option_filter_element_name);
            viewHolder.imgSelectedView = workingView.findViewById(R.id.img_row_option_filter_element_selected);
            viewHolder.separatorView = workingView.findViewById(R.id.v_row_option_filter_separator);
            //asignar la nueva instancia de ViewHolder a la vista
            workingView.setTag(viewHolder);
        } else {
            //ya se había cargado antes
            viewHolder = (ViewHolder) viewHolderObject;
        }
        return viewHolder;
    }

    //general para un layout
    private View getWorkingView(View convertView){
        View workingView;
        if (null == convertView) {
            //no hay convertView reutilizable, se crea uno desde cero
            Context context = this.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout params of the row layout's root are ignored.
            workingView = inflater.inflate(R.layout.row_filter_selections, null);
        } else {
            //se reutiliza el convertView anterior
            workingView = convertView;
        }
        return workingView;
    }

    //OVERRIDE
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View workingView = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(workingView);

        FilterSelectionElement object = getItem(position);
        // Each case sets the visibility of all three parts, because a recycled row may still show
        // the previous kind's layout. Other type values leave the recycled row unchanged.
        switch (object.getElementType()) {
            case FilterSelectionElement.ELEMENT_TYPE_TITLE: // Para el caso del separador de categoría
                viewHolder.elementLayout.setVisibility(View.GONE);
                viewHolder.separatorView.setVisibility(View.GONE);
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(object.getText());
                break;
            case FilterSelectionElement.ELEMENT_TYPE_SEPARATOR:   //separador simple
                viewHolder.elementLayout.setVisibility(View.GONE);
                viewHolder.separatorView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setVisibility(View.GONE);
                break;
            case FilterSelectionElement.ELEMENT_TYPE_ITEM: // Para el caso de las opciones del filtro
                viewHolder.elementLayout.setVisibility(View.VISIBLE);
                viewHolder.separatorView.setVisibility(View.GONE);
                viewHolder.titleView.setVisibility(View.GONE);
                viewHolder.elementView.setText(object.getText());
                // Both branches set the image so a recycled row never keeps a stale check mark.
                if (object.isSelected()){
                    viewHolder.imgSelectedView.setImageResource(R.drawable.symerix_btn_check_on_holo_light);
                } else {
                    viewHolder.imgSelectedView.setImageResource(R.drawable.symerix_btn_check_off_holo_light);
                }
                break;
        }

        return workingView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Titles and separators are disabled, so the activity's click listener only ever receives
        // option rows.
        int type = getItem(position).getElementType();
        // solo las opciones del filtro son seleccionables
        return type == FilterSelectionElement.ELEMENT_TYPE_ITEM;
    }
}
